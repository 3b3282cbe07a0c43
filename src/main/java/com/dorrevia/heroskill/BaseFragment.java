/*
 * Fragment base that keeps the host activity as mContext and offers progress-dialog helpers on it.
 * It adds two hooks for subclasses: Update does nothing, and onBackPressed returns false unless
 * overridden.
 */
package com.dorrevia.heroskill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
	protected Context			mContext;
	protected ProgressDialog	pdLoadingView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}

	protected void Update()
	{};

	protected boolean onBackPressed()
	{
		return false;
	}

	protected void vShowProgressDialog(String sMessage, boolean bIsRemovable)
	{
		// Built on getActivity(), so it works only while the fragment is attached.
		pdLoadingView = new ProgressDialog(getActivity());
		pdLoadingView.setMessage(sMessage);
		pdLoadingView.setCancelable(bIsRemovable);
		pdLoadingView.show();
	}

	protected void vRemoveProgressDialog()
	{
		if (pdLoadingView != null)
		{
			pdLoadingView.dismiss();
			pdLoadingView.hide();
		}
	}
}
