/*
 * Handles GCM callbacks. A new registration ID is stored locally and, for a user whose login
 * status is set, sent to the app's server on a background thread. A message whose type matches
 * updateTimeLine starts EventsHandlerService. The unregistration and error callbacks do nothing.
 */
package com.dorrevia.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrevia.managers.ServerManager;
import com.dorrevia.services.EventsHandlerService;
import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * Message types are compared by ordinal, so updateTimeLine matches a type extra of "0".
	 */
	private enum GCMType	{ updateTimeLine }
	MyLog	oLog	= new MyLog(getClass());

	/**
	 * Sets the SENDER IDs
	 * 
	 */
	public GCMIntentService()
	{
		super(GCM.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context mContext, String regId)
	{
		// Register on my Server
		String OldregId = GCMRegistrar.getRegistrationId(mContext);

		oLog.Log("GCMIntentService:: onRegistered :: RegID =" + regId);

		// A changed ID clears the registered-on-server flag, which forces the send below.
		if (!OldregId.equals(regId))
		{
			GCMRegistrar.setRegistrationId(mContext, regId);
			oLog.Log("ServerUtilities:: register on Google:: Registered in Google, RegID =" + regId);
			GCMRegistrar.setRegisteredOnServer(mContext, false); // Because we have a new registration ID
		}
		else
			oLog.Log("GCMIntentService:: onRegistered :: New RegId and old RegId are the same");

		UserUtils oUserUtils = new UserUtils(mContext);
		// The else branch also covers a user whose login status is NotSet, even though its log
		// says already registered.
		if (!GCMRegistrar.isRegisteredOnServer(mContext)
				&& oUserUtils.getUserLoginStatus() != UserUtils.UserLoginStatus.NotSet)
		{
			// Register ony my server
			RegisterOnMyServer oRegisterOnServer = new RegisterOnMyServer(mContext, regId);
			// Keeps the network call off this callback's thread.
			Thread thread = new Thread(oRegisterOnServer);
			thread.start();
		}
		else
			oLog.Log("GCMIntentService:: onRegistered :: Already registered on Server");
	}

	@Override
	protected void onUnregistered(Context mContext, String registrationId)
	{
		return;
	}

	@Override
	protected void onError(Context mContext, String regId)
	{
		return;
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		try
		{
			// Based on intent updateTime would be retrieved
			String messageType = intent.getStringExtra("type");

			oLog.Log("GCMIntentService:: onMessage :: messageType :: " + messageType);
			// A missing or non-numeric type makes Integer.valueOf throw, and the empty catch drops
			// the message without a log.
			if (Integer.valueOf(messageType) == GCMType.updateTimeLine.ordinal())
				MyUtils.startService(this, EventsHandlerService.class);

		}
		catch (Exception e)
		{}

		return;
	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Log.i("GCMBaseIntentService", "Received deleted messages notification");

		return;
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Holds the ID and a ServerManager built on the service context; run only forwards the ID.
	 */
	class RegisterOnMyServer implements Runnable
	{
		ServerManager	oServerManager;
		String				RegId;

		RegisterOnMyServer(Context mContext, String regId)
		{
			oServerManager = new ServerManager(mContext);
			RegId = regId;
		}

		@Override
		public void run()
		{
			oServerManager.SendPushNotificationId(RegId);
		}
	}

}
