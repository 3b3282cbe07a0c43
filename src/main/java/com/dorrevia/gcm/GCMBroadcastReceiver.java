package com.dorrevia.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's push receiver: hands each push intent on to the app's push service.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		intent.setClassName(context, GCM.DEFAULT_INTENT_SERVICE_CLASS_NAME);
		context.startService(intent);
	}
}
