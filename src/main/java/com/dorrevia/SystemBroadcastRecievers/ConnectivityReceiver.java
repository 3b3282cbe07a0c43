/*
 * Starts EventsHandlerService on a broadcast, but only if the stored login status is LoggedIn and
 * MyUtils reports a network connection. The context and a new UserUtils are captured again on
 * every receive.
 */
package com.dorrevia.SystemBroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrevia.services.EventsHandlerService;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;

public class ConnectivityReceiver extends BroadcastReceiver
{
    private Context mContext;
    private UserUtils oUserUtils;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        oUserUtils = new UserUtils(mContext);

        if(oUserUtils.getUserLoginStatus() == UserUtils.UserLoginStatus.LoggedIn && MyUtils.isNetworkConnected(mContext))
            MyUtils.startService(mContext, EventsHandlerService.class);
    }
}
