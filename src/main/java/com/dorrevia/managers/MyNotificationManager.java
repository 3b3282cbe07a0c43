/*
 * Posts system notifications whose tap opens the timeline screen. Each public showNotification
 * overload fills in defaults and calls the full overload. That overload picks a per-type
 * notification ID and builds a pending intent, stores it in a field, and then calls
 * vCreateNotification, which reads the field, so this call order is required. The builder adds
 * high priority, the app color and icon, an optional large icon, and default lights and sound.
 */
package com.dorrevia.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.NotificationCompat;

import com.dorrevia.database.DBManager;
import com.dorrevia.heroskill.R;
import com.dorrevia.heroskill.TimelineActivity;

public class MyNotificationManager {

    /**
     * Each type has its own fixed ID, and posting again under an ID replaces the earlier
     * notification, so at most one notification of each type is shown at a time.
     */
    public static int GeneralNotificationID = 100, FriendResponseID = 1000, FriendRequestID = 1001, RatingRequestID = 1002, SkillAddedRequestID = 1003;
    public enum NotificationType { FriendResponse, FriendRequest, Rating, SkillAdded }

    private Context mContext;
    private NotificationManager oNotificationManager;
    /**
     * Written by showNotification and read by vCreateNotification; it keeps its last value between
     * calls.
     */
    private PendingIntent oPendingIntent;
    private Notification oNotification;
    private int RequestCode = -1;
    private DBManager oDbManager;

    public MyNotificationManager(Context context) {
        mContext = context;
        oDbManager = new DBManager(mContext);
        oNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(NotificationType enumNotificationType, final String title, final String description){
        showNotification(enumNotificationType, title, description, true, null);
    }

    public void showNotification(NotificationType enumNotificationType, final String title, final String description, final Bitmap bitmap){
        showNotification(enumNotificationType, title, description, true, bitmap);
    }

    /**
     * The boxed flag is unboxed when passed on, so a null value throws NullPointerException.
     */
    public void showNotification(NotificationType enumNotificationType, final String title, final String description, final Boolean isRemoveable) {
        showNotification(enumNotificationType, title, description, isRemoveable, null);
    }

    public void showNotification(NotificationType enumNotificationType, final String title, final String description, final Boolean isRemoveable, final Bitmap bitmap) {
        int nID = GeneralNotificationID;

        // The request code is the current time in whole seconds, so it changes once per second.
        RequestCode = (int) (System.currentTimeMillis() / 1000L);

        Intent oIntent = new Intent();

        // All four types open the same activity and differ only in notification ID.
        if (enumNotificationType == NotificationType.FriendResponse)
        {
            nID = FriendResponseID;
            oIntent.setClass(mContext, TimelineActivity.class);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (enumNotificationType == NotificationType.FriendRequest)
        {
            nID = FriendRequestID;
            oIntent.setClass(mContext, TimelineActivity.class);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if(enumNotificationType == NotificationType.Rating)
        {
            nID = RatingRequestID;
            oIntent.setClass(mContext, TimelineActivity.class);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if(enumNotificationType == NotificationType.SkillAdded)
        {
            nID = SkillAddedRequestID;
            oIntent.setClass(mContext, TimelineActivity.class);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        vCreateNotification(title, description, nID, isRemoveable, bitmap);
    }

    private void vCreateNotification(final String title, final String description, final int nID, boolean bRemoveable, Bitmap bitmap) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(title).setContentText(description).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(oPendingIntent).setAutoCancel(false).setColor(mContext.getResources().getColor(R.color.primary)).setSmallIcon(R.drawable.notification_icon);

        if(bitmap != null)
            builder.setLargeIcon(bitmap);

        oNotification = builder.build();

        // Assigning instead of OR-ing replaces every flag the builder set: a removable
        // notification closes when tapped, while NO_CLEAR keeps the other kind through a
        // clear-all.
        if (bRemoveable)
            oNotification.flags = Notification.FLAG_AUTO_CANCEL;
        else
            oNotification.flags = Notification.FLAG_NO_CLEAR;

        oNotification.defaults = oNotification.defaults | Notification.DEFAULT_LIGHTS;
        oNotification.defaults = oNotification.defaults | Notification.DEFAULT_SOUND;

        oNotificationManager.notify(nID, oNotification);
    }

    public void ClearNotifications() {
        // Cancels every notification this app posted, the non-removable ones included.
        oNotificationManager.cancelAll();
    }
}
