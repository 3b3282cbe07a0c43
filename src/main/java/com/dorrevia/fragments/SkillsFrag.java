/*
 * Lets the user build a list of skills. A field suggests skills from DBManager, and picking a
 * suggestion or pressing Add stores the skill locally and appends it to a RecyclerView through
 * MySkillsAdapter. onAttach must run first, because it captures the host as both context and
 * onFabClickedListener. onActivityCreated then finds the views in the activity's hierarchy and
 * wires them. Row Remove buttons call back into onClick through their tags, and Save reaches the
 * host only when enough skills are listed.
 */
package com.dorrevia.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorrevia.adapters.AutoCompleteAdapter;
import com.dorrevia.adapters.MySkillsAdapter;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Skill;
import com.dorrevia.heroskill.BaseFragment;
import com.dorrevia.heroskill.R;
import com.dorrevia.utils.MyUtils;
import com.rey.material.widget.Button;
import com.rey.material.widget.ImageButton;

import java.util.ArrayList;

public class SkillsFrag extends BaseFragment implements View.OnClickListener
{
	private ActionBar oActionBar;
	private onFabClickedListener mListener;

	private AutoCompleteTextView etMySkills_Skill;
	private Button btnMySkills_Add;
	private ImageButton btnMySKillsSave;

	private DBManager oDbManager;
	private AutoCompleteAdapter adapter;

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private MySkillsAdapter mAdapter;
	private Activity mContext;
	/**
	 * Least number of listed skills for Save to pass; it is also shown in the warning text.
	 */
	private int MIN_SKILLSNo = 3;

	public interface onFabClickedListener
	{
		public void onFabClick(View view);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
		try
		{
			mListener = (onFabClickedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		oDbManager = new DBManager(mContext);
		return inflater.inflate(R.layout.fragment_myskills, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		oActionBar = ((ActionBarActivity) mContext).getSupportActionBar();
		oActionBar.setTitle(getString(R.string.MySkills_Title));

		etMySkills_Skill = (AutoCompleteTextView) getActivity().findViewById(R.id.etMySkills_Skill);
		btnMySkills_Add = (Button) getActivity().findViewById(R.id.btnMySkills_Add);
		mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.rvMySkills_SkillsList);

		btnMySkills_Add.setOnClickListener(this);

		btnMySKillsSave = (ImageButton) getActivity().findViewById(R.id.btnMySKillsSave);
		btnMySKillsSave.setOnClickListener(this);

		// Restored before the query below, so the first suggestion cursor matches the text the
		// user had typed.
		if (savedInstanceState != null)
			etMySkills_Skill.setText(savedInstanceState.getString("Filter"));

		Cursor SkillsCursor = oDbManager.QuerySkills(etMySkills_Skill.getText().toString());
		adapter = new AutoCompleteAdapter(mContext, SkillsCursor, true);
		etMySkills_Skill.setAdapter(adapter);
		etMySkills_Skill.setThreshold(1);
		etMySkills_Skill.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The name comes from the row's tvAutoComplete view, not from the adapter
				// position.
				TextView textview = (TextView) view.findViewById(R.id.tvAutoComplete);
				String skillName = textview.getText().toString();
				if (!MyUtils.isNullOrEmpty(skillName))
					addSkill(skillName);
			}
		});

		ArrayList<Skill> alSkills = new ArrayList<Skill>();
		// Passes false here, while AddSkillsActivity passes true for the skills it uploads.
		Cursor MySkillsCursor = oDbManager.QueryMySkills(false);

		if (MySkillsCursor != null)
		{
			if (MySkillsCursor.moveToFirst())
			{

				do
				{
					// Each row becomes a Skill carrying its database id, which the Remove button
					// later uses.
					int id = MySkillsCursor.getInt(MySkillsCursor.getColumnIndex("SkillId"));
					String SkillName = MySkillsCursor.getString(MySkillsCursor
							.getColumnIndex("SkillName"));

					alSkills.add(new Skill(id, SkillName));
				} while (MySkillsCursor.moveToNext());
			}

			MySkillsCursor.close();
		}

		mLayoutManager = new LinearLayoutManager(mContext);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// specify an adapter
		mAdapter = new MySkillsAdapter(mContext, alSkills, this);
		mRecyclerView.setAdapter(mAdapter);

		// Add, remove and change animations each last 500 ms.
		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setAddDuration(500);
		animator.setRemoveDuration(500);
		animator.setChangeDuration(500);
		mRecyclerView.setItemAnimator(animator);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back under the same key in onActivityCreated.
		outState.putString("Filter", etMySkills_Skill.getText().toString());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The suggestions cursor goes with the view; onActivityCreated makes a new one.
		adapter.changeCursor(null);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnMySkills_Add:
				String skillName = etMySkills_Skill.getText().toString();
				if (MyUtils.isNullOrEmpty(skillName))
					MyUtils.showToast(mContext, getString(R.string.MySkills_emptySkill_msg));
				else
					addSkill(skillName);
				break;

			case R.id.btnMySkills_Remove:
				// MySkillsAdapter sets this tag and gets the fragment as its click listener; the
				// tag carries the Skill and its row position.
				MySkillsAdapter.SkillsTag tag = (MySkillsAdapter.SkillsTag) v.getTag();
				// The database row is deleted by the Skill's id before the adapter drops the row
				// at the tagged position.
				oDbManager.removeMySkill((int) tag.getSkill().getId());
				mAdapter.removeSkill(tag.getPosition());
				break;

			case R.id.btnMySKillsSave:
				// Example: with 2 skills listed and MIN_SKILLSNo at 3, a toast shows the message
				// with 3 filled in, and the host is not called.
				if (mAdapter.getItemCount() < MIN_SKILLSNo)
					MyUtils.showToast(mContext,
							String.format(getString(R.string.MySkills_notenough_Skills),
									String.valueOf(MIN_SKILLSNo)));
				else
					mListener.onFabClick(v);
				break;

			default:
				break;
		}

	}

	/**
	 * Shared by the Add button and the suggestion click. The field is cleared before the duplicate
	 * check, so even a rejected name is wiped. A new skill keeps the id from addMySkill, so its
	 * Remove button deletes the right row.
	 */
	private void addSkill(String skillName)
	{
		MyUtils.hideSoftKeyboard(mContext);
		etMySkills_Skill.setText("");

		// Search for duplicated skill.
		if (oDbManager.isMySkillExist(skillName))
			MyUtils.showToast(mContext, getString(R.string.MySkills_duplicateSkill_msg));
		else
		{
			// Add skill to local database
			long Id = oDbManager.addMySkill(skillName);

			// Add skill to adapter to add it to view
			mAdapter.addSkill(new Skill(Id, skillName));
		}
	}

}
