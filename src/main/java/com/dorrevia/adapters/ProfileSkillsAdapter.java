/*
 * Lists profile skills in a RecyclerView, tinting each row with the color array entry for its
 * position and showing a rating count. The type chosen at construction decides which count
 * appears. Zeroes shows the zero-rating count with a minus sign in light red; any other type shows
 * the hero-rating count in the icons color. UpdateAdapter swaps in a new list and rebinds all
 * rows.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevia.entity.ProfileSkill;
import com.dorrevia.fragments.ProfileSkillsFrag;
import com.dorrevia.heroskill.R;

import java.util.ArrayList;

public class ProfileSkillsAdapter extends RecyclerView.Adapter<ProfileSkillsAdapter.ViewHolder>
{
    private ArrayList<ProfileSkill> alProfileSkill;
    private int[] colors;
    private Context mContext;
    /**
     * Fixed at construction; it picks which rating count and text color every row shows.
     */
    private ProfileSkillsFrag.ProfileSkillsType type;

    public ProfileSkillsAdapter(Context context, ProfileSkillsFrag.ProfileSkillsType type, ArrayList<ProfileSkill> alProfileSkill, int[] colors)
    {
        super();
        this.alProfileSkill = alProfileSkill;
        this.type = type;
        this.colors = colors;
        this.mContext = context;
    }

    /**method to update the data in existing adapter**/
    public void UpdateAdapter(ArrayList<ProfileSkill> alProfileSkill)
    {
        this.alProfileSkill = alProfileSkill;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return alProfileSkill.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profileskills, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        ProfileSkill profileSkill = alProfileSkill.get(position);

        setBackgroundColor(viewHolder.itemView, position);
        viewHolder.tvProfileSkills_SkillName.setText(profileSkill.getSkillName());
        // These defaults hold for any type other than Zeroes.
        String RatingCount = String.valueOf(profileSkill.getHeroRatingCount());
        int textColor = mContext.getResources().getColor(R.color.icons);

        // For example, a zero-rating count of 4 shows as "-4" in light red.
        if(type == ProfileSkillsFrag.ProfileSkillsType.Zeroes)
        {
            RatingCount = "-"+String.valueOf(profileSkill.getZeroRatingCount());
            textColor = mContext.getResources().getColor(R.color.textview_color_lightred);
        }

        viewHolder.tvProfileSkills_RatingCount.setText(RatingCount);
        viewHolder.tvProfileSkills_RatingCount.setTextColor(textColor);
    }

    private void setBackgroundColor(View bgView, int position)
    {
        // Starts with the last color so that positions past the end of the array keep it. With
        // three colors, row 5 indexes out of bounds, the exception is caught, and colors[2] is
        // used.
        int color = colors[colors.length-1];

        try
        {
            color = colors[position];
        }
        catch(Exception ex)
        {

        }

        bgView.setBackgroundColor(color);

    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvProfileSkills_SkillName;
        private TextView tvProfileSkills_RatingCount;

        public ViewHolder(View view)
        {
            super(view);

            tvProfileSkills_SkillName = (TextView) view.findViewById(R.id.tvProfileSkills_SkillName);
            tvProfileSkills_RatingCount = (TextView) view.findViewById(R.id.tvProfileSkills_RatingCount);
        }
    }

}
