/*
 * Sign-up screen that lists contacts with checkboxes so the user can pick whom to invite. Selected
 * friend ids live in alSelectedFriends and the rows in alFriends, both handed to the adapter; a
 * row click, the check-all box and contact updates pushed by SignUpProccessActivity through
 * onUpdateContacts all change the selection, then refreshView redraws the count label and rows.
 * The Invite button is enabled only while something is selected and forwards the click to the host
 * activity's onFabClick. A progress view stays visible until the activity calls onFinished.
 */
package com.dorrevia.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevia.adapters.InviteFriendsArrayAdapter;
import com.dorrevia.entity.Friend;
import com.dorrevia.heroskill.BaseFragment;
import com.dorrevia.heroskill.R;
import com.dorrevia.heroskill.SignUpProccessActivity;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InviteFriendsFrag extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SignUpProccessActivity.onContactsListener {
	private CheckBox chkInviteFriends_CheckAll;
	private ImageButton btnInviteFriends_Invite, btnInviteFriends_Cancel;
	private ListView lvInviteFriends;
	private InviteFriendsArrayAdapter adapter;
	private TextView tv_InviteFriends_FriendsCount;
	private ArrayList<String> alSelectedFriends;
	private ArrayList<Friend> alFriends;
	private Activity mContext;
	private SkillsFrag.onFabClickedListener mListener;
	private ProgressView pv_InviteFriends;

	public InviteFriendsFrag() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try {
			// The host activity must implement SkillsFrag.onFabClickedListener; otherwise
			// attaching fails with ClassCastException.
			mListener = (SkillsFrag.onFabClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invitefriends, container,
				false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is an ActionBarActivity; later casts also assume it is a
		// SignUpProccessActivity.
		ActionBar oActionBar = ((ActionBarActivity) mContext)
				.getSupportActionBar();
		oActionBar.setTitle(getString(R.string.InviteFriends_Title));

		// Views are found through the activity, which works here because onCreateView has already
		// returned the layout before onActivityCreated runs.
		pv_InviteFriends = (ProgressView) getActivity().findViewById(
				R.id.pv_InviteFriends);

		btnInviteFriends_Invite = (ImageButton) getActivity().findViewById(
				R.id.btnInviteFriends_Invite);
		btnInviteFriends_Cancel = (ImageButton) getActivity().findViewById(
				R.id.btnInviteFriends_Cancel);

		btnInviteFriends_Invite.setOnClickListener(this);
		btnInviteFriends_Cancel.setOnClickListener(this);

		tv_InviteFriends_FriendsCount = (TextView) getActivity().findViewById(
				R.id.tv_InviteFriends_FriendsCount);

		chkInviteFriends_CheckAll = (CheckBox) getActivity().findViewById(
				R.id.chkInviteFriends_CheckAll);
		// Check-all starts checked whatever the initial selection is; clicks and row changes
		// correct it later.
		chkInviteFriends_CheckAll.setCheckedImmediately(true);
		chkInviteFriends_CheckAll.setOnClickListener(this);

		lvInviteFriends = (ListView) getActivity().findViewById(R.id.lvInviteFriends);

		// After recreation both lists come from the bundle; on a fresh start alSelectedFriends is
		// the activity's own list object, so selections made here are visible to the activity,
		// while alFriends is a new list of the map's values in map order.
		if (savedInstanceState != null) {
			alSelectedFriends = savedInstanceState
					.getStringArrayList("alSelectedFriends");
			@SuppressWarnings("unchecked")
			ArrayList<Friend> friendsmap = (ArrayList<Friend>) savedInstanceState
					.getSerializable("Friendsmap");
			alFriends = friendsmap;
		} else {
			alSelectedFriends = ((SignUpProccessActivity) mContext).alSelectedFriends;
			alFriends = new ArrayList<Friend>(((SignUpProccessActivity) mContext).hmFriends
					.values());
		}
		adapter = new InviteFriendsArrayAdapter(mContext, 0, alFriends,
				alSelectedFriends);
		lvInviteFriends.setAdapter(adapter);
		lvInviteFriends.setOnItemClickListener(this);

		tv_InviteFriends_FriendsCount.setText(alSelectedFriends.size() + " "
				+ getString(R.string.general_Selected));
		// Shows the spinner only while the activity is still reading contacts; onFinished hides
		// it.
		if (((SignUpProccessActivity) getActivity()).isGettingContacts()) {
			pv_InviteFriends.setVisibility(View.VISIBLE);
		} else {
			pv_InviteFriends.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("alSelectedFriends", alSelectedFriends);
		// Writing the list as Serializable needs every Friend in it to be serializable.
		outState.putSerializable("Friendsmap", alFriends);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInviteFriends_Cancel:
			mContext.onBackPressed();
			break;
		case R.id.btnInviteFriends_Invite:
			mListener.onFabClick(v);
			break;
		case R.id.chkInviteFriends_CheckAll:
			CheckBox chk = (CheckBox) v;
			// Example: with 5 entries in hmFriends, checking gives 5 selected ids and an enabled
			// Invite button; unchecking empties the list and disables it.
			alSelectedFriends.clear();
			if (chk.isChecked()) {
				alSelectedFriends.addAll(((SignUpProccessActivity) mContext).hmFriends
						.keySet());
			}
			if (alSelectedFriends.size() > 0) {
				btnInviteFriends_Invite.setEnabled(true);
			} else {
				btnInviteFriends_Invite.setEnabled(false);
			}
			refreshView();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row checkbox tag holds the friend id string that is added to or removed from the
		// selection.
		CheckBox chkRow = (CheckBox) view
				.findViewById(R.id.chk_InviteFriends_invitefriends);
		if (chkRow.isChecked()) {
			// Deselecting any row also clears check-all, since not every friend is selected any
			// more.
			chkInviteFriends_CheckAll.setChecked(false);
			chkRow.setChecked(false);
			alSelectedFriends.remove(chkRow.getTag());
		} else {
			alSelectedFriends.add((String) chkRow.getTag());
			chkRow.setChecked(true);
			// Example: 3 friends with 2 selected; selecting the third makes 3 == 3, so check-all
			// turns on.
			if (alFriends.size() == alSelectedFriends.size()) {
				chkInviteFriends_CheckAll.setChecked(true);
			}
		}

		if (alSelectedFriends.size() > 0) {
			btnInviteFriends_Invite.setEnabled(true);
		} else {
			btnInviteFriends_Invite.setEnabled(false);
		}
		refreshView();
	}

	private void refreshView() {
		tv_InviteFriends_FriendsCount.setText(alSelectedFriends.size() + " "
				+ getString(R.string.general_Selected));
		// Rows redraw their checked state from the selection list the adapter holds.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFinished() {
		pv_InviteFriends.setVisibility(View.GONE);
	}

	@Override
	public void onUpdateContacts(LinkedHashMap<String, Friend> friends,
			ArrayList<String> selectedFriends) {

		// Merges incoming selections without duplicates; ids already selected stay even if absent
		// from the new map.
		for (String sFriendId : selectedFriends) {
			if (!alSelectedFriends.contains(sFriendId)) {
				alSelectedFriends.add(sFriendId);
			}
		}
		// The row list is rebuilt from the new map and passed to the adapter together with the
		// merged selection.
		alFriends = new ArrayList<Friend>(friends.values());
		adapter.updateAdapter(alFriends, alSelectedFriends);
		refreshView();

	}
}
