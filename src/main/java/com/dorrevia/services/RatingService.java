/*
 * Uploads ratings that are not yet synced, as a short-lived started service. Each start command
 * spawns a thread that reads the unsynced ratings from DBManager, sends them through ServerManager
 * if there are any, and then stops the service.
 */
package com.dorrevia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Rating;
import com.dorrevia.managers.ServerManager;

import java.util.ArrayList;

public class RatingService extends Service {
    private Context mContext;
    private ServerManager oServerManager;
    private DBManager oDbManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because this service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        oDbManager = new DBManager(mContext);
        oServerManager = new ServerManager(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handlingRatings();
        // START_NOT_STICKY: if the process is killed, the service is not recreated until it is
        // started again explicitly.
        return START_NOT_STICKY;
    }

    private void handlingRatings() {
        // onStartCommand runs on the main thread, so the database query and the network send are
        // moved to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Rating> alRatings = oDbManager.QueryUnSyncedRatings();
                if (alRatings.size() > 0) {
                    oServerManager.sendRatings(alRatings);
                }
                // stopSelf is called from the worker thread once the send step has returned, or
                // right away when the list is empty.
                stopSelf();
            }
        }).start();
    }


}
