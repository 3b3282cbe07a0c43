/*
 * Loads timeline events from the local database and hands them to a listener. getEventsCards
 * starts an AsyncTimeline task for a given last event ID. The task fires the listener's pre hook,
 * queries the database, pads the run to at least 600 ms, and passes the events to the post hook.
 * Each task has its own result list; the database manager is created once and shared by every
 * task.
 */
package com.dorrevia.managers;

import android.content.Context;

import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.RateEvent;
import com.dorrevia.entity.timeline.SkillAddedEvent;
import com.dorrevia.entity.timeline.TimelineEvent;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineManager {

    /**
     * The post hook receives an empty list when the query returned no events.
     */
    public interface OnGettingTimelineListener {
        void onEventsPreExecute();
        void onEventsPostExecute(ArrayList<TimelineEvent> alCards);
    }

    private Context mContext;
    private OnGettingTimelineListener mListener;
    private DBManager oDbManager;

    public TimelineManager(Context context, OnGettingTimelineListener listener) {
        mContext = context;
        mListener = listener;
        oDbManager = new DBManager(mContext);
    }

    /**
     * Each call starts a new independent task; the ID is passed to the database query unchanged.
     */
    public void getEventsCards(int lastEventId) {
        AsyncTimeline queryTimeline = new AsyncTimeline(lastEventId);
        queryTimeline.start();
    }

    private class AsyncTimeline extends CustomAsyncTask {

        /**
         * A new list per task, so each callback receives only the events of its own call.
         */
        private ArrayList<TimelineEvent> alCards = new ArrayList<>();
        private int lastEventId;

        public AsyncTimeline(int lastEventId) {
            this.lastEventId = lastEventId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mListener != null)
                mListener.onEventsPreExecute();
        }

        @Override
        protected void doInBackground() {
            long startTime = System.currentTimeMillis();

            ArrayList<TimelineEvent> addedCards = oDbManager.queryTimelineEvents(lastEventId);
            if(addedCards.size() > 0)
                alCards.addAll(addedCards);

            // Let at least 600 ms pass before finishing
            Long time = System.currentTimeMillis() - startTime;
            // A query that took 100 ms is followed by a 500 ms sleep.
            if(time < 600) {
                try {
                    Thread.sleep(600 - time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();

            mListener.onEventsPostExecute(alCards);
        }

        /**
         * Appends fifteen sample events, five friend-request, then five rate and five skill-added
         * events, each marked as read. A random index from 0 to 9 picks each event's data, so the
         * eleventh entry of each array is never drawn.
         */
        private void addTestCards(){
            String[] Names = new String[]{"John", "Josh", "James", "Sandra", "Kim", "Karen", "Joseph", "Jacob", "Mohammad", "Jamal", "John"};
            String[] Urls = new String[]{"https://photos.example/profile/photo1.jpg",
                    "http://www.adorn-london.com/wp-content/uploads/image/SpringSummer2011/Stacking%20and%20Layering/ss11%20mens%20links%20of%20london%20friendship%20bracelet.jpg",
                    "http://www.retail-jeweller.com/Pictures/web/j/f/w/CM_Jewellery.jpg",
                    "http://www.menswearstyle.co.uk/content/blogs/blog_tn_165.jpg",
                    "http://i.dailymail.co.uk/i/pix/2015/01/09/2484C2AB00000578-2902707-Bengaluru_Police_Commissioner_M_N_Reddi_addresses_the_media-m-3_1420766931202.jpg",
                    "http://topnews.in/light/files/james-bond_1.jpg",
                    "http://blog.rifftrax.com/wp-content/photos/Jean_Claude_Van_Damme.jpg",
                    "http://i3.manchestereveningnews.co.uk/incoming/article520923.ece/ALTERNATES/s615/C_71_article_1077688_image_list_image_list_item_0_image.jpg",
                    "http://thefilmreview.com/wp-content/uploads/2011/11/Adam-Sandler-300-x-300.jpg",
                    "http://thefilmstage.com/wp-content/uploads/2012/09/nicolas-cage-actor.jpeg",
                    "http://d.ibtimes.co.uk/en/full/211614/ben-affleck.jpg"};
            String[] Skills = new String[]{"Proccess administration Exceptional", "User Experience", "Android", "Swimming", "Managment Consultant specialist advisor", "Sports", "PHP", "SQL", "Soccer", "Paint", "Eating"};
            Long[] times = new Long[]{1443461583L, 1443461583L, 1443457983L, 1443450783L, 1443473065L, 1429972383L, 1443461583L, 1443191583L,1429972383L,1443457983L,1443191583L};

            Random r = new Random();

            int i;
            for(i = 0; i < 5; i++) {
                int rand = r.nextInt(10);
                FriendRequestEvent event = new FriendRequestEvent();
                event.setTimeStamp(times[rand] * 1000);
                event.setIsRead(true);
                try {
                    JSONObject obj = new JSONObject();
                    // The ID is the index plus 142, so it ranges from 142 to 151; friend-request
                    // events always use the first photo URL.
                    obj.put("id", rand + 142);
                    obj.put("name", Names[rand]);
                    obj.put("photo_url", Urls[0]);
                    obj.put("gender", Enumerations.Gender.male.ordinal());
                    // The status follows the loop position: the first event is a request, the
                    // second accepted, and the remaining three rejected.
                    if(i==0)
                        obj.put("status", FriendRequestEvent.Status.FriendRequest.ordinal());
                    if(i==1)
                        obj.put("status", FriendRequestEvent.Status.RequestAccepted.ordinal());
                    if(i>=2)
                        obj.put("status", FriendRequestEvent.Status.RequestRejected.ordinal());

                    event.setData(obj);
                } catch (JSONException e) {
                    // On a JSONException the continue skips adding that event, so fewer than five
                    // can appear.
                    e.printStackTrace();
                    continue;
                }
                alCards.add(event);
            }

            for(i = 0; i < 5; i++) {
                int rand = r.nextInt(10);
                RateEvent event = new RateEvent();
                event.setTimeStamp(times[rand] * 1000);
                event.setIsRead(true);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", rand + 142);
                    obj.put("name", Names[rand]);
                    obj.put("photo_url", Urls[rand]);
                    obj.put("gender", Enumerations.Gender.male.ordinal());
                    obj.put("skill", Skills[rand]);
                    obj.put("skillId", rand);
                    // Only the fifth rate event, where i is 4, is a Zero rating.
                    if(i>3)
                        obj.put("rate", RatingCard.RatingType.Zero.getTypeValue());
                    else
                        obj.put("rate", RatingCard.RatingType.Hero.getTypeValue());

                    event.setData(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                alCards.add(event);
            }

            for(i = 0; i < 5; i++) {
                int rand = r.nextInt(10);
                SkillAddedEvent event = new SkillAddedEvent();
                event.setTimeStamp(times[rand] * 1000);
                event.setIsRead(true);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", rand + 142);
                    obj.put("name", Names[rand]);
                    obj.put("photo_url", Urls[rand]);
                    obj.put("gender", Enumerations.Gender.male.ordinal());
                    // Premium is written as the number 0 here.
                    obj.put("isPremium", 0);
                    obj.put("skill", Skills[rand]);
                    obj.put("skillId", rand);

                    event.setData(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                alCards.add(event);
            }
        }
    }
}
