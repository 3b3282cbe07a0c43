/*
 * Shows the user's skills in a RecyclerView, each row with a name and a remove button. The
 * button's tag carries a SkillsTag holding the skill and its index. On a click, the index is found
 * again in the current list before the tag goes to the listener passed in, because addSkill
 * inserts at the front and shifts every later row. removeSkill deletes by index and notifies only
 * that removal.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevia.entity.Skill;
import com.dorrevia.heroskill.R;
import com.rey.material.widget.ImageButton;

import java.util.ArrayList;

public class MySkillsAdapter extends RecyclerView.Adapter<MySkillsAdapter.ViewHolder>
{
    private ArrayList<Skill> alSkills;
    /**
     * Receives every remove-button click, with the button's SkillsTag holding the skill and its
     * freshly found index.
     */
    private View.OnClickListener mListener;

    public MySkillsAdapter(Context context, ArrayList<Skill> skills, View.OnClickListener listener)
    {
        super();
        this.alSkills = skills;
        this.mListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return alSkills.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myskills, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        Skill skill = alSkills.get(position);

        viewHolder.tvMySkills_SkillName.setText(skill.getSkillName());
        // The position bound here can go stale after addSkill or removeSkill, so the click handler
        // recomputes it.
        SkillsTag tag = new SkillsTag(skill, position);
        viewHolder.btnMySkills_Remove.setTag(tag);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageButton btnMySkills_Remove;
        private TextView tvMySkills_SkillName;

        public ViewHolder(View view)
        {
            super(view);

            tvMySkills_SkillName = (TextView) view.findViewById(R.id.tvMySkills_SkillName);
            btnMySkills_Remove = (ImageButton) view.findViewById(R.id.btnMySkills_Remove);

            btnMySkills_Remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SkillsTag tag = (SkillsTag) v.getTag();

                    int position = 0;

                    // indexOf finds the tagged skill by equals. For example, after one skill is
                    // added at the front, a skill bound at 2 is found at 3.
                    try                     //find the index
                    {
                        position = alSkills.indexOf(tag.getSkill());
                    }
                    catch(Exception ex)
                    {
                        // On an exception, counts skills until one has the same name. If none
                        // matches, position ends equal to the list size.
                        for(Skill skill : alSkills)                 //backup logic to find the index
                        {
                            if(skill.getSkillName().equals(tag.getSkill().getSkillName()))
                                break;

                            position++;
                        }
                    }

                    // The tag is updated in place and set back on the view, so the listener reads
                    // the new index through getPosition.
                    tag.setPosition(position);
                    v.setTag(tag);

                    mListener.onClick(v);
                }
            });
        }
    }

    public class SkillsTag
    {
        private Skill skill;
        private int position;

        public SkillsTag(Skill skill, int position)
        {
            this.skill = skill;
            this.position = position;
        }

        public void setSkill(Skill skill)
        {
            this.skill = skill;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        public Skill getSkill()
        {
            return this.skill;
        }

        public int getPosition()
        {
            return this.position;
        }
    }

    /**method to add a new skill**/
    public void addSkill(Skill skill)
    {
        // Inserting at index 0 shifts every existing row down by one, which is why positions
        // stored at bind time are not used on click.
        alSkills.add(0, skill);
        notifyItemInserted(0);
    }

    /**method to remove a skill**/
    public void removeSkill(int position)
    {
        // The caller passes the index, for example from SkillsTag.getPosition, and only that row
        // is notified as removed.
        alSkills.remove(position);
        notifyItemRemoved(position);
    }

}
