/*
 * Pulls new timeline events from the server and turns the unseen ones into grouped system
 * notifications. For each queued intent, onHandleIntent calls ServerManager.updateTimeline. Only
 * when that call succeeds and reports new events does it read the unseen rows from DBManager and
 * build typed events through generateEvent. It then posts at most one notification per event
 * category and sends a local broadcast. The database helper, the notification manager and the
 * image loader are created once in onCreate and reused for every intent.
 */
package com.dorrevia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrevia.database.DBManager;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.RateEvent;
import com.dorrevia.entity.timeline.SkillAddedEvent;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.heroskill.R;
import com.dorrevia.managers.MyNotificationManager;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsHandlerService extends IntentService {
    private Context mContext;
    private ServerManager oServerManager;
    private DBManager oDbManager;
    private MyNotificationManager oMyNotificationManager;
    /**
     * Action string of the local broadcast sent after new events were handled; receivers register
     * for this exact value with LocalBroadcastManager.
     */
    public static String UpdateEventsBroadcast = "updateeventsbroadcast";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public EventsHandlerService() {
        super(EventsHandlerService.class.getName());
    }

    public EventsHandlerService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept so the helpers built here are tied to the application
        // rather than to this service instance.
        mContext = getApplicationContext();
        oDbManager = new DBManager(mContext);
        oServerManager = new ServerManager(mContext);
        oMyNotificationManager = new MyNotificationManager(mContext);
        // Sets up the shared ImageLoader singleton with a default configuration, so
        // handleEventsNotifications can fetch avatar bitmaps with the options from
        // MyUtils.getDefaultOptions.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        options = MyUtils.getDefaultOptions();

    }

    /**
     * Runs on the IntentService worker thread, so the blocking server call and the synchronous
     * image loads below stay off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ServerManager oServerManager = new ServerManager(mContext);
        ServerManager.Response response = oServerManager.updateTimeline();
        if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS) {
            // On success the extra data holds a Boolean that tells whether the timeline update
            // brought any events; when it is false, nothing is notified or broadcast.
            boolean hasEvents = (Boolean) response.getExtraData();
            if (hasEvents){
                handleEventsNotifications();
                sendUpdateBroadcast();
            }
        }
    }

    /**
     * Sorts the unseen events into four buckets and then posts one notification per non-empty
     * bucket, using the first event's photo and name. For example, three rating events give a
     * title formatted with 3 and a description with the first friend's name and 2 others.
     */
    private void handleEventsNotifications() {
        ArrayList<FriendRequestEvent> FriendRequests = new ArrayList<>();
        ArrayList<FriendRequestEvent> FriendResponse = new ArrayList<>();
        ArrayList<RateEvent> RateEvents = new ArrayList<>();
        ArrayList<SkillAddedEvent> SkillsAdded = new ArrayList<>();
        Cursor cursor = oDbManager.getUnseenEvents();
        if (cursor != null){
            if(cursor.moveToFirst()){
                do{
                    // The type column stores the enum ordinal, so the stored integer must be a
                    // valid index into TimelineEventType.values().
                    TimelineEvent.TimelineEventType type = TimelineEvent.TimelineEventType.values()[cursor.getInt(cursor.getColumnIndex("type"))];

                    switch (type){
                        case FriendRequest:
                            FriendRequestEvent event = (FriendRequestEvent) generateEvent(type, cursor);
                            // Friend-request events whose status is a response (accepted, blocked
                            // or rejected) go to the response bucket, and every other status
                            // counts as a pending request, so the two kinds get separate
                            // notifications.
                            if (event.getStatus() == FriendRequestEvent.Status.ResponseAccepted ||
                                    event.getStatus() == FriendRequestEvent.Status.ResponseBlocked ||
                                    event.getStatus() == FriendRequestEvent.Status.ResponseRejected){
                                FriendResponse.add(event);
                            } else {
                                FriendRequests.add(event);
                            }
                            break;
                        case Rate:
                            RateEvents.add((RateEvent) generateEvent(type, cursor));
                            break;
                        case SkillAdded:
                            SkillsAdded.add((SkillAddedEvent) generateEvent(type, cursor));
                            break;
                    }

                }while (cursor.moveToNext());
            }
            // The cursor is closed only after every row is read; the buckets keep the built event
            // objects, not cursor data.
            cursor.close();
        }

        if (FriendResponse.size() > 0){
            // loadImageSync blocks until the first sender's photo is fetched, so the notification
            // is posted with its bitmap already available.
            Bitmap bitmap = imageLoader.loadImageSync(FriendResponse.get(0).getPhotoUrl(), options);
            String title = getString(R.string.notification_FriendResponse_title);
            String description = String.format(getString(R.string.notification_FriendResponse_msg), FriendResponse.get(0).getFriendName());
            if (FriendResponse.size() > 1){
                title = String.format(getString(R.string.notification_FriendResponseMultiple_title), FriendResponse.size());
                description = String.format(getString(R.string.notification_FriendResponseMultipe_msg), FriendResponse.get(0).getFriendName(), FriendResponse.size() - 1);
            }
            oMyNotificationManager.showNotification(MyNotificationManager.NotificationType.FriendResponse, title, description, bitmap);
        }
        if (FriendRequests.size() > 0){
            Bitmap bitmap = imageLoader.loadImageSync(FriendRequests.get(0).getPhotoUrl(), options);
            String title = getString(R.string.notification_FriendRequest_title);
            String description = String.format(getString(R.string.notification_FriendRequest_msg), FriendRequests.get(0).getFriendName());
            if (FriendRequests.size() > 1){
                title = String.format(getString(R.string.notification_FriendRequestMultiple_title), FriendRequests.size());
                description = String.format(getString(R.string.notification_FriendRequestMultipe_msg), FriendRequests.get(0).getFriendName(), FriendRequests.size() - 1);
            }
            oMyNotificationManager.showNotification(MyNotificationManager.NotificationType.FriendRequest, title, description, bitmap);
        }
        if (RateEvents.size() > 0){
            Bitmap bitmap = imageLoader.loadImageSync(RateEvents.get(0).getPhotoUrl(), options);
            String title = getString(R.string.notification_Rating_title);
            String description = String.format(getString(R.string.notification_Rating_msg), RateEvents.get(0).getFriendName(), RateEvents.get(0).getSkillName());
            if (RateEvents.size() > 1){
                title = String.format(getString(R.string.notification_RatingMultiple_title), RateEvents.size());
                description = String.format(getString(R.string.notification_RatingMultipe_msg), RateEvents.get(0).getFriendName(), RateEvents.size() - 1);
            }
            oMyNotificationManager.showNotification(MyNotificationManager.NotificationType.Rating, title, description, bitmap);
        }

        if (SkillsAdded.size() > 0){
            Bitmap bitmap = imageLoader.loadImageSync(SkillsAdded.get(0).getPhotoUrl(), options);
            String title = getString(R.string.notification_SkillAdded_title);
            String description = String.format(getString(R.string.notification_SkillAdded_msg), SkillsAdded.get(0).getFriendName(), SkillsAdded.get(0).getSkillName());
            if (SkillsAdded.size() > 1){
                // With several skill-added events, the title stays the single-event string; only
                // the description switches to the multiple form with the remaining count.
                title = getString(R.string.notification_SkillAdded_title);
                description = String.format(getString(R.string.notification_SkillAddedMultipe_msg), SkillsAdded.get(0).getFriendName(), SkillsAdded.size() - 1);
            }
            oMyNotificationManager.showNotification(MyNotificationManager.NotificationType.SkillAdded, title, description, bitmap);
        }
    }

    /**
     * Picks the concrete event class for the row type and fills it from the JSON text in the data
     * column. If that text does not parse, the stack trace is printed and the event is returned
     * without its data set.
     */
    private TimelineEvent generateEvent(TimelineEvent.TimelineEventType type, Cursor cursor) {
        TimelineEvent event = null;
        switch (type){
            case SkillAdded:
                event = new SkillAddedEvent();
                break;
            case FriendRequest:
                event = new FriendRequestEvent();
                break;
            case Rate:
                event = new RateEvent();
                break;
        }
        try {
            event.setData(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Uses LocalBroadcastManager, so the intent is delivered only within this app's process.
     */
    private void sendUpdateBroadcast(){
        Intent intent = new Intent(UpdateEventsBroadcast);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
