/*
 * One onboarding slide: the page index from the "PageNo" argument, or from saved state when
 * recreated, picks the header, text and icon from three parallel arrays. The arrow is shown only
 * on the last slide.
 */
package com.dorrevia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevia.heroskill.BaseFragment;
import com.dorrevia.heroskill.R;

public class LoginPagerFrag extends BaseFragment {

	private Activity mContext;
	private TextView tvPagerHeader, tvPagerText;
	private ImageView ivPagerArrow, ivPagerIcon;
	private int PageNo;

	/**
	 * Headers, Texts and icons are indexed together by PageNo, so each needs five entries and
	 * PageNo must be 0 to 4, or the lookups throw ArrayIndexOutOfBoundsException.
	 */
	private Integer[] Headers = { R.string.Slide1_Header,
			R.string.Slide2_Header, R.string.Slide3_Header,
			R.string.Slide4_Header, R.string.Slide5_Header, };

	private Integer[] Texts = { R.string.Slide1_Text, R.string.Slide2_Text,
			R.string.Slide3_Text, R.string.Slide4_Text, R.string.Slide5_Text, };

	private Integer[] icons = { R.drawable.slider1_icon,
			R.drawable.slider2_icon, R.drawable.slider3_icon,
			R.drawable.slider4_icon, R.drawable.slider5_icon, };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loginpager, container,
				false);
		ivPagerIcon = (ImageView) view.findViewById(R.id.ivPagerIcon);
		ivPagerArrow = (ImageView) view.findViewById(R.id.ivPagerArrow);
		tvPagerHeader = (TextView) view.findViewById(R.id.tvPagerHeader);
		tvPagerText = (TextView) view.findViewById(R.id.tvPagerText);

		// The creator must set arguments; Bundle.getInt returns 0 for a missing key, which shows
		// the first slide.
		PageNo = getArguments().getInt("PageNo");
		if (savedInstanceState != null) {
			PageNo = savedInstanceState.getInt("PageNo");
		}
		tvPagerHeader.setText(Headers[PageNo]);
		tvPagerText.setText(Texts[PageNo]);
		ivPagerIcon.setBackgroundResource(icons[PageNo]);
		// Index 4 is the fifth and last slide.
		if (PageNo == 4) {
			ivPagerArrow.setVisibility(View.VISIBLE);
		} else {
			ivPagerArrow.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PageNo", PageNo);
	}

}
