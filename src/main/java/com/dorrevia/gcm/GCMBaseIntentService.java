/*
 * Turns each push intent into a call on a subclass hook, run on the IntentService worker thread. A
 * registration reply is checked in order for a registration id, an unregistration and an error,
 * and only the first one present is acted on. A received intent is either a deleted-messages
 * notice with its count or a message. An unregistration also clears the id that GCMRegistrar
 * stores.
 */
package com.dorrevia.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push intents that GCMBroadcastReceiver hands on and dispatches them: registration
 * replies to onRegistered, onUnregistered or the error callbacks, messages to onMessage or
 * onDeletedMessages.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	public static final String	ERROR_SERVICE_NOT_AVAILABLE	= "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds)
	{
		// The first sender id names the worker thread, so at least one id must be given.
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	/**
	 * Returns true when the error is passed over; false hands it on to onError.
	 */
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action))
		{
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (registrationId != null)
				onRegistered(context, registrationId);
			else if (unregistered != null)
			{
				// The id is cleared before the callback, so getRegistrationId already returns an
				// empty string inside onUnregistered.
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			}
			else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error))
			{
				// With the default onRecoverableError, SERVICE_NOT_AVAILABLE never reaches
				// onError.
				if (!onRecoverableError(context, error))
					onError(context, error);
			}
			else if (error != null)
				onError(context, error);
		}
		else if (GCMRegistrar.INTENT_RECEIVE.equals(action))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			else
				onMessage(context, intent);
		}
	}
}
