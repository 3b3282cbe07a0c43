/*
 * Activity base for the app's screens. onCreate builds shared helpers (UserUtils, preferences,
 * DBManager, ServerManager and a Facebook CallbackManager) that subclasses use after calling
 * super.onCreate. It also supplies a progress dialog, a one-button message dialog, a mapping of
 * ServerManager error codes to dialogs, and a press-back-twice guard. It offers a Facebook app
 * invite whose result returns through onActivityResult.
 */
package com.dorrevia.heroskill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dorrevia.database.DBManager;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MySharedPreferences;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.ProgressDialog;
import com.rey.material.app.SimpleDialog;

public class BaseFragmentActivity extends ActionBarActivity
{
	protected ProgressDialog		pdLoadingView;
	protected DBManager				oDbManager;
	protected UserUtils				oUserUtils;
	protected Context					mContext;
	protected ServerManager			oServerManager;
	protected MySharedPreferences	oSharedPreferences;
	/**
	 * Set by the first back press and cleared by a timer thread after Backtimeout milliseconds.
	 */
	private boolean					backPressed	= false;
	protected int						Backtimeout	= 2000;
	protected CallbackManager		callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		oUserUtils = new UserUtils(this);
		oSharedPreferences = new MySharedPreferences(this);
		oDbManager = new DBManager(mContext);
		oServerManager = new ServerManager(mContext);
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bValue;
		int id = item.getItemId();

		switch (id)
		{
			// The toolbar's up arrow acts as the back key.
			case android.R.id.home:
				onBackPressed();
				bValue = true;
				break;
			default:
				bValue = super.onOptionsItemSelected(item);
				break;
		}

		return bValue;
	}

	protected void vShowProgressDialog(String sMessage, boolean bIsRemovable)
	{
		pdLoadingView = new ProgressDialog(this);
		pdLoadingView.setMessage(sMessage);
		pdLoadingView.show();
	}

	protected void vRemoveProgressDialog()
	{
		// Skips the dismiss when no dialog was created or it is no longer shown.
		if (pdLoadingView != null && pdLoadingView.isShown())
			pdLoadingView.dismiss();
	}

	protected void ShowDialog(String Title, String Msg, String PositiveBtn)
	{
		// The dialog has one positive button, and the override adds nothing to the default action.
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight)
		{
			@Override
			public void onPositiveActionClicked(DialogFragment fragment)
			{
				super.onPositiveActionClicked(fragment);

			}
		};

		builder.message(Msg).title(Title).positiveAction(PositiveBtn);

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * SERVER_ERROR shows the server's message when present, formatted into dialog_ServerError_Msg.
	 * NETWORK_ERROR gets the connection dialog, and every other code, SUCCESS included, gets the
	 * general error dialog.
	 */
	protected void handleServerErrors(ServerManager.Response response)
	{
		switch (response.getErrorCode())
		{
			case NETWORK_ERROR:
				ShowDialog(getString(R.string.dialog_ConnectionError_Title),
						getString(R.string.dialog_ConnectionException_Msg), getString(R.string.general_OK));
				break;

			case SERVER_ERROR:
				if (!MyUtils.isNullOrEmpty(response.getErrorMsg()))
				{
					String Msg = String.format(getString(R.string.dialog_ServerError_Msg),
							response.getErrorMsg());
					ShowDialog(getString(R.string.dialog_GeneralError_Title), Msg, getString(R.string.general_OK));
				}
				else
					ShowDialog(getString(R.string.dialog_GeneralError_Title),
							getString(R.string.dialog_GeneralError_Msg), getString(R.string.general_OK));
				break;
			case GENERAL_ERROR:
				ShowDialog(getString(R.string.dialog_GeneralError_Title),
						getString(R.string.dialog_GeneralError_Msg), getString(R.string.general_OK));
				break;
			default:
				ShowDialog(getString(R.string.dialog_GeneralError_Title),
						getString(R.string.dialog_GeneralError_Msg), getString(R.string.general_OK));
				break;
		}
	}

	protected void preventInstantBackPress()
	{
		// Example with the 2000 ms timeout: a press at 0 ms shows the toast, and a second press at
		// 1500 ms leaves through super.onBackPressed. A second press at 2500 ms finds the flag
		// cleared and shows the toast again.
		if (!backPressed)
		{
			MyUtils.showToast(this, getString(R.string.general_pressBack));
			backPressed = true;

			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep(Backtimeout);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Runs on the timer thread and ends the window for a second press.
					backPressed = false;
				}
			}).start();
		}
		else
			super.onBackPressed();
	}

	public void startFacebookAppInvite()
	{
		String appLinkUrl = "https://www.google.jo/";

		// When the invite dialog can't be shown, nothing happens and no progress dialog appears.
		if (AppInviteDialog.canShow())
		{
			AppInviteDialog appInvite = new AppInviteDialog(this);
			// All three outcomes remove the progress dialog shown after the invite opens.
			appInvite.registerCallback(callbackManager,
					new FacebookCallback<AppInviteDialog.Result>()
					{
						@Override
						public void onSuccess(AppInviteDialog.Result result)
						{
							vRemoveProgressDialog();
						}

						@Override
						public void onCancel()
						{
							vRemoveProgressDialog();
						}

						@Override
						public void onError(FacebookException exception)
						{
							vRemoveProgressDialog();
						}
					});

			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).build();

			AppInviteDialog.show(this, content);
			vShowProgressDialog(getString(R.string.general_PleaseWait), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarding the result is what lets the registered invite callback run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
