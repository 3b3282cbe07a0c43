/*
 * Checks once, at construction, whether GCM can be used. Later it registers the device with the
 * sender ID, but only if that check passed and the network is up.
 */
package com.dorrevia.gcm;

import android.content.Context;

import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MyUtils;

public class GCM
{
	// project number
	public static final String	SENDER_ID								= "YOUR_GCM_SENDER_ID";
	public static final String	GCMSERVER_URL						= "https://android.googleapis.com/gcm";
	// name of the class which will receive messages
	public static final String	DEFAULT_INTENT_SERVICE_CLASS_NAME	= "com.dorrevia.gcm.GCMIntentService";
	Context								mContext;
	Boolean								bGCMSupported			= true;
	MyLog									oLog;

	public GCM(Context context)
	{
		this.mContext = context;
		oLog = new MyLog(getClass());
		Boolean bServerURLNull = false, bSenderIDNull = false;
		try
		{
			bServerURLNull = GCMSERVER_URL.isEmpty();
			bSenderIDNull = SENDER_ID.isEmpty();
			// An empty URL or sender ID throws to reach the same catch as a failed device or
			// manifest check, so all three cases end with bGCMSupported false.
			if (bServerURLNull || bSenderIDNull)
				throw new Exception();

			GCMRegistrar.checkDevice(mContext);
			GCMRegistrar.checkManifest(mContext);
		}
		catch (Exception e)
		{
			bGCMSupported = false;
			oLog.Log("GCM :: bGCMSupported =  false");
			oLog.Log("GCM:: bGCMSupported:: Exception error:"
					+ MyUtils.getExceptionMessage(getClass(), e));
		}
	}

	public void vRegister()
	{
		oLog.Log("GCM :: vRegister:: Start");

		// The else log prints only the flag, which may still be true when the network was the
		// reason.
		if (bGCMSupported && MyUtils.isNetworkConnected(mContext))
		{
			GCMRegistrar.register(mContext, SENDER_ID);
		}
		else
		{
			oLog.Log("GCM :: vRegister:: bGCMSupported = " + bGCMSupported);
		}
	}

}
