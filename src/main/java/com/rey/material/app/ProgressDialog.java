/*
 * Shows a progress indicator with a message in a SimpleDialog hosted by a DialogFragment. The
 * setters only store options in fields. show() hands the fragment a builder whose onBuild reads
 * those fields, inflates the progress layout and keeps the dialog and its ProgressView. dismiss()
 * uses what onBuild kept to stop the view and close the dialog and fragment, so options should be
 * set before show().
 */
package com.rey.material.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rey.material.R;
import com.rey.material.widget.ProgressView;

public class ProgressDialog
{
	private FragmentActivity mContext;
	private ProgressView progress_pv_circular_colors;
	private DialogFragment fragment;
	private Dialog dialog;
	private boolean bCancelable = false;
	private boolean bCancleableOnOutside = false;
	/**
	 * Changed only by show and dismiss, so a cancel by the user through the dialog itself leaves
	 * it true.
	 */
	private boolean isShown = false;
	private String text;
	
	public ProgressDialog(FragmentActivity context){
		this.mContext = context;
	}
	
	public void setCancelable(boolean bCancelable){
		this.bCancelable = bCancelable;
	}
	
	public void setCanceledOnTouchOutside(boolean bCancleableOnOutside){
		this.bCancleableOnOutside = bCancleableOnOutside;
	}
	
	public void setMessage(String Msg){
		this.text = Msg;
	}
	
	public void show(){
		// onBuild reads bCancelable, bCancleableOnOutside and text when it runs, not when show()
		// is called.
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight){
			@Override
			protected Dialog onBuild(Context context, int styleId)
			{
				dialog = super.onBuild(context, styleId);				
				dialog.setCancelable(bCancelable);
				dialog.setCanceledOnTouchOutside(bCancleableOnOutside);
				dialog.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialoglayout = inflater.inflate(R.layout.dialog_progress, null);
				dialog.contentView(dialoglayout);
				TextView progress_tv;
				progress_tv = (TextView)dialoglayout.findViewById(R.id.progress_tv);
				progress_tv.setText(text);
				// Kept so dismiss can stop the progress animation.
				progress_pv_circular_colors = (ProgressView) dialoglayout.findViewById(R.id.progress_pv_circular_colors);			
				return dialog;
			}
		};
		
		fragment = DialogFragment.newInstance(builder);
		// Shown with no tag.
		fragment.show(mContext.getSupportFragmentManager(), null);
		isShown = true;
	}
	
	public void dismiss(){
		if(fragment != null)
		{
			if(progress_pv_circular_colors != null)
				progress_pv_circular_colors.stop();
			// dialog stays null until onBuild has run; the fragment is dismissed either way, so a
			// dialog not built yet never shows.
			if(dialog != null)
			{
				dialog.dismiss();
			}
			fragment.dismiss();
			// Cleared only when a fragment exists; dismiss before any show() leaves it false
			// anyway.
			isShown = false;
		}
	}
	
	public boolean isShown(){
		return isShown;
	}
}
