/*
 * Lists industries from a cursor supplied by a shared DBManager and filters them by name on the
 * filter thread. Each row highlights the typed text and shows a check mark only when its server_id
 * equals the selected ID. updateIndustry changes that selection and rebinds the visible rows.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevia.database.DBManager;
import com.dorrevia.heroskill.R;
import com.dorrevia.utils.MyUtils;

public class IndustriesAdapter extends CursorAdapter
{
    private LayoutInflater inflater;
    private String NameFilter;
    private DBManager oDbManager;
    private TextAppearanceSpan highlightTextSpan;
    /**
     * server_id of the checked industry. It starts at 0, so no row is checked before
     * updateIndustry unless some row's server_id is 0.
     */
    private int selectedIndustryID = 0;

    public IndustriesAdapter(Context context, Cursor c, boolean autoRequery, DBManager oDbManager)
    {
        super(context, c, autoRequery);
        mContext = context;
        this.oDbManager = oDbManager;
        inflater = LayoutInflater.from(context);
        highlightTextSpan = new TextAppearanceSpan(context, R.style.searchTextHiglight);
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        String Industry = cursor.getString(cursor.getColumnIndex("name"));
        int Server_ID = cursor.getInt(cursor.getColumnIndex("server_id"));

        holder.tvIndustry.setText(Industry);

        // The highlight span starts at the match index and runs for NameFilter.length()
        // characters.
        if(!MyUtils.isNullOrEmpty(NameFilter))
        {
            int index = MyUtils.IndexOfFilterinName(Industry, NameFilter);
            if(index > -1) //find the substring index and higlight it
            {
                SpannableString highlightedName = new SpannableString(Industry);
                highlightedName.setSpan(highlightTextSpan, index, index + NameFilter.length(), 0);
                holder.tvIndustry.setText(highlightedName);
            }
        }

        // Both visibilities are set because a recycled row keeps its last state. INVISIBLE keeps
        // the check's space in the layout.
        if(Server_ID == selectedIndustryID)
            holder.ivIndustryCheck.setVisibility(View.VISIBLE);
        else
            holder.ivIndustryCheck.setVisibility(View.INVISIBLE);

        // Stores the row's server_id on the name view, where any code holding that view can read
        // which industry it shows.
        holder.tvIndustry.setTag(Server_ID);
    }

    @Override
    public View newView(Context context, Cursor cirsor, ViewGroup view)
    {
        View Item = inflater.inflate(R.layout.row_industries, view, false);
        ViewHolder holder = new ViewHolder();
        holder.tvIndustry = (TextView) Item.findViewById(R.id.tvIndustry);
        holder.ivIndustryCheck = (ImageView) Item.findViewById(R.id.ivIndustryCheck);
        Item.setTag(holder);
        return Item;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        NameFilter = constraint.toString();

        Cursor cursor = null;

        // An empty constraint loads the unfiltered list; any other text goes to the filtered
        // query.
        if(constraint.equals(""))
            cursor = oDbManager.QueryIndustries(); //return the industries list
        else
            cursor = oDbManager.QueryIndustries(NameFilter); //filter the industries from the database and return that cursor

        return cursor;
    }

    //return the column name that what you want too chooose to display
    @Override
    public CharSequence convertToString(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    public void updateIndustry(int IndustryID)
    {
        // notifyDataSetChanged makes every visible row rebind, which moves the check mark to the
        // new ID.
        selectedIndustryID = IndustryID;
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        TextView tvIndustry;
        ImageView ivIndustryCheck;
    }
}
