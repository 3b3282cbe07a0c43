/*
 * Activity base that keeps one ProgressDialog. Show creates a new dialog on each call, and remove
 * dismisses the last one if any was shown.
 */
package com.dorrevia.heroskill;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity	
{
	protected ProgressDialog pdLoadingView;
	
	protected void vShowProgressDialog(String sMessage, boolean bIsRemovable)
	{
		pdLoadingView = new ProgressDialog(this);
		pdLoadingView.setMessage(sMessage);
		pdLoadingView.setCancelable(bIsRemovable);
		pdLoadingView.show();
	}
	
	protected void vRemoveProgressDialog()
	{
		if(pdLoadingView != null)
		{
			pdLoadingView.dismiss();
			pdLoadingView.hide();
		}
	}
}
