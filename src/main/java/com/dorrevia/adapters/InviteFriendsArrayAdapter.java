/*
 * Shows friends in a list, each row with a photo, a name and a checkbox. A friend's box is checked
 * when the selection list holds that friend's ID as a string. Photos load through the shared
 * ImageLoader instance. updateAdapter swaps both lists without notifying the list, so rows refresh
 * only after the caller calls notifyDataSetChanged.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevia.entity.Friend;
import com.dorrevia.heroskill.R;
import com.dorrevia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;

public class InviteFriendsArrayAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Friend> alFriends;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<String> alSelectedFriends;

    @Override
    public int getCount()
    {
        return alFriends.size();
    }

    @Override
    public Object getItem(int position)
    {
        return alFriends.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as IDs, so an item's ID changes whenever the list changes.
        return position;
    }

    public InviteFriendsArrayAdapter(Context context, int resource, ArrayList<Friend> objects, ArrayList<String> SelectedFriends)
    {
        mContext = context;
        alFriends = objects;

        alSelectedFriends = SelectedFriends;
        inflater = LayoutInflater.from(context);

        // Initializes the process-wide ImageLoader singleton with a default configuration each
        // time an adapter is built.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        options = MyUtils.getDefaultOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        final Friend friend = alFriends.get(position);

        // A new row is inflated and its views cached in a ViewHolder only when there is no
        // recycled convertView.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_invitefriends, parent, false);
            holder = new ViewHolder();
            holder.Thumb = (ImageView) convertView.findViewById(R.id.iv_InviteFriends_Thumb);
            holder.FriendsName = (TextView) convertView.findViewById(R.id.tv_InviteFriends_FriendsName);
            holder.chkInviteFriend = (CheckBox) convertView.findViewById(R.id.chk_InviteFriends_invitefriends);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.FriendsName.setText(friend.getName());
        // Stores the friend's ID on the checkbox, where code holding only the checkbox can read
        // it.
        holder.chkInviteFriend.setTag(friend.getID());
        imageLoader.displayImage(friend.getPhotoUrl(), holder.Thumb, options);

        // Selected IDs are strings, so the numeric ID is converted before the lookup. Both
        // branches set the box because a recycled row keeps its old checked state.
        if(alSelectedFriends.contains(String.valueOf(friend.getID())))
            holder.chkInviteFriend.setChecked(true);
        else
            holder.chkInviteFriend.setChecked(false);

        return convertView;
    }

    private class ViewHolder
    {
        ImageView Thumb;
        TextView FriendsName;
        CheckBox chkInviteFriend;
    }

    //method to update the data in existing adapter
    public void updateAdapter(ArrayList<Friend> alFriends, ArrayList<String> alSelectedFriends)
    {
        this.alFriends = alFriends;
        this.alSelectedFriends = alSelectedFriends;
    }
}
