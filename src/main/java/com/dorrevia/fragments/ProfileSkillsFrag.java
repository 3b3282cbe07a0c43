/*
 * One page of the profile view pager showing a skill list of a given type. onCreateView binds a
 * RecyclerView to a ProfileSkillsAdapter built from the type, ProfileActivity.getProfileSkills and
 * a color array; for Reviews the list is hidden and a Facebook invite panel is shown instead.
 * OnUpdateView pushes fresh skills from the activity into the adapter, and the invite button asks
 * the host BaseFragmentActivity to start an app invite.
 */
package com.dorrevia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrevia.adapters.ProfileSkillsAdapter;
import com.dorrevia.heroskill.BaseFragmentActivity;
import com.dorrevia.heroskill.BaseViewPagerFragment;
import com.dorrevia.heroskill.ProfileActivity;
import com.dorrevia.heroskill.R;
import com.rey.material.widget.ImageButton;

public class ProfileSkillsFrag extends BaseViewPagerFragment implements View.OnClickListener {

	private ProfileSkillsType type;
	ProfileSkillsAdapter adapter;

	/**
	 * The type is set only here and kept in the arguments, so a fragment the system makes again
	 * through the empty constructor has it too; it is passed to the adapter and decides whether
	 * the invite panel replaces the list.
	 */
	public ProfileSkillsFrag(ProfileSkillsType _type) {
		type = _type;
		Bundle args = new Bundle();
		args.putSerializable("type", _type);
		setArguments(args);
	}

	public ProfileSkillsFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Rereading the type from the arguments covers instances made through the empty
		// constructor, whose field is still null.
		type = (ProfileSkillsType) getArguments().getSerializable("type");
		View view = inflater.inflate(R.layout.profile_skills, container, false);
		LinearLayout ll_profile_InviteFacebook = (LinearLayout) view
				.findViewById(R.id.ll_profile_FacebookInvite);
		ImageButton btn_InviteFacebook = (ImageButton) view
				.findViewById(R.id.btn_profile_FacebookInvite_Invite);
		btn_InviteFacebook.setOnClickListener(this);
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.rv_profileSkills);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity().getBaseContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		int[] colors = getResources().getIntArray(R.array.HerosProfileSkills);
		// The host must be a ProfileActivity; mContext comes from the base class.
		adapter = new ProfileSkillsAdapter(mContext, type,
				((ProfileActivity) getActivity()).getProfileSkills(), colors);
		recyclerView.setAdapter(adapter);
		// For Reviews the adapter is still built and bound, only hidden.
		if (type == ProfileSkillsType.Reviews) {
			ll_profile_InviteFacebook.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void OnUpdateView() {
		// If this runs before onCreateView has built the adapter, the NullPointerException is
		// swallowed and nothing is updated.
		try {
			adapter.UpdateAdapter(((ProfileActivity) getActivity())
					.getProfileSkills());
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_profile_FacebookInvite_Invite:
			((BaseFragmentActivity) getActivity()).startFacebookAppInvite();
			break;

		}

	}
	/**
	 * Passed to the adapter as given; of the three, only Reviews changes the layout in this class.
	 */
	public static enum ProfileSkillsType {
		Heroes, Zeroes, Reviews
	}

}
