/*
 * Builds the list of cards for the rating screen, one page per call, from a server response plus
 * any cards the caller passes in. A public getRatingCards overload starts an AsyncRating task,
 * which fires the listener's pre hook, fetches the current suggestions page, parses invited users,
 * connections and suggestions into cards, then hands the server response and cards to the
 * listener. Two pieces of state live on the manager and are shared by every task it starts: the
 * set of user-and-skill pairs already shown, and the page counter that also decides when loading
 * stops.
 */
package com.dorrevia.managers;

import android.content.Context;

import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.HeaderCard;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.Skill;
import com.dorrevia.heroskill.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsManager {

    /**
     * Callbacks for one load; the pre hook is skipped when no listener was given, and the post
     * hook receives the server response even when it is not a success, together with a list that
     * holds at least the caller's initial cards.
     */
    public interface OnGettingRatingListener {
        void onRatingPreExecute();
        void onRatingPostExecute(ServerManager.Response response, ArrayList<Card> alCards);
    }

    private Context mContext;
    private OnGettingRatingListener mListener;
    /**
     * Keys of the form userId|skillId for every pair already turned into a card; no shown code
     * clears it, so a pair shown on one page is skipped on all later pages.
     */
    private ArrayList<String> currentCards = new ArrayList<>();
    /**
     * Page number sent to the server; it starts at 1, goes up by one after each non-empty
     * suggestions array and drops to 0 on an empty one, while a failed response or a missing
     * suggestions key leaves it unchanged.
     */
    private int suggestionsPage = 1;

    public CardsManager(Context context, OnGettingRatingListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void getRatingCards() {
        // With an empty starting list the result holds only cards built from the server data.
        getRatingCards(new ArrayList<Card>());
    }

    public void getRatingCards(Card initCard){
        // A null card yields an empty starting list rather than a list containing null.
        ArrayList<Card> initCards = new ArrayList<>();
        if(initCard != null)
            initCards.add(initCard);
        getRatingCards(initCards);
    }

    public void getRatingCards(ArrayList<Card> initCards){
        // At page 0 the call returns without starting a task, so neither listener hook fires; a
        // call made while a task is still running starts a second task sharing the same page
        // number and key set.
        if(suggestionsPage > 0) {
            AsyncRating queryRatings = new AsyncRating(initCards);
            queryRatings.start();
        }
    }

    private class AsyncRating extends CustomAsyncTask {

        /**
         * alCards is the result in display order: initial cards, then invited, connections and
         * suggestions; the constructor assigns the caller's list to alinitCards without copying
         * it.
         */
        private ArrayList<Card> alCards = new ArrayList<>(), alinitCards = new ArrayList<>();
        private ServerManager.Response response;

        public AsyncRating(ArrayList<Card> initCards) {
            alinitCards = initCards;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mListener != null)
                mListener.onRatingPreExecute();
        }

        @Override
        protected void doInBackground() {
            alCards.addAll(alinitCards);
            // Registering the initial rating cards' pairs first stops the server data from
            // producing a second card for a pair already on screen; cards of other kinds are
            // passed through but not registered.
            for(Card card : alinitCards)
                if(card instanceof RatingCard && !currentCards.contains(((RatingCard) card).getServerId() + "|" + ((RatingCard) card).getHeroSkill().getServer_ID()))
                    currentCards.add(((RatingCard) card).getServerId() + "|" + ((RatingCard) card).getHeroSkill().getServer_ID());


            long startTime = System.currentTimeMillis();

            ServerManager oServerManager = new ServerManager(mContext);
            response = oServerManager.getRatingCards(suggestionsPage);

            // Cards are parsed only for a successful response with extra data; otherwise the
            // listener gets the response as is and just the initial cards, and the call order here
            // fixes the section order.
            if(response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS && response.hasExtraData()) {
                JSONObject Data = (JSONObject)response.getExtraData();
                addInvitedCards(Data);
                addConnectionCards(Data);
                addSuggestionsCards(Data);
            }

            // Let at least 600 ms pass before finishing
            Long time = System.currentTimeMillis() - startTime;
            // If the request took 150 ms, the task sleeps the remaining 450 ms.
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

            mListener.onRatingPostExecute(response, alCards);
        }

        /**
         * A header goes in first and is taken out again if no user yields a card; a missing
         * invited key throws a JSONException caught at the end, which skips the whole section.
         */
        private void addInvitedCards(JSONObject Data){
            try {
                JSONArray invitedConnections = Data.getJSONArray("invited");
                if (invitedConnections.length() > 0) {
                    alCards.add(new HeaderCard(Card.CardType.Header, mContext.getString(R.string.MainPage_InvitedHeader))); // Adding a header card

                    int CardsAdded = 0;
                    for (int i = 0; i < invitedConnections.length(); i++) {
                        RatingCard invitedCard = null;

                        try {
                            invitedCard = getConnectionData(Card.CardType.Invited, invitedConnections.getJSONObject(i));
                        } catch (JSONException e) {
                        }

                        if (invitedCard != null) {
                            alCards.add(invitedCard); // Adding connection card
                            CardsAdded++;
                        }
                    }

                    if (CardsAdded == 0) {
                        // When no card was added nothing follows the header, so the last element
                        // is that header.
                        alCards.remove(alCards.size() - 1);
                    }
                }
            }
            catch(Exception e) {}
        }

        /**
         * Draws connections at random, and a user may be drawn several times, each draw consuming
         * another of that user's unshown skills. For example, three users with two unshown skills
         * each end with at most six cards, as every user is dropped once no unshown skill is left.
         */
        private void addConnectionCards(JSONObject Data){
            try {
                JSONArray connections = Data.getJSONArray("connections");
                ArrayList<JSONObject> connectionsList = new ArrayList<>();
                for(int i=0; i < connections.length(); i++){
                    try {
                        connectionsList.add(connections.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(connectionsList.size() > 0) {
                    Random r = new Random();
                    int iterationcount = 0;
                    do{
                        int connectionlength = connectionsList.size();
                        // Draws from the list's current size, which shrinks as users are removed.
                        for (int i = 0; i < connectionlength && connectionsList.size() > 0; i++) {
                            int rand = r.nextInt(connectionsList.size());

                            RatingCard connectionCard = getConnectionData(Card.CardType.Rating, connectionsList.get(rand));

                            if (connectionCard != null) {
                                // A skill server ID of -1 or lower gives no card; the user is
                                // dropped only when the pass began with fewer than 10 users, so in
                                // larger lists the user can be drawn again.
                                if (connectionCard.getHeroSkill().getServer_ID() > -1) {
                                    alCards.add(connectionCard);
                                } else {
                                    if (connectionlength < 10)
                                        connectionsList.remove(rand);
                                }
                            } else {
                                // A null card means the user has no unshown skill left or could
                                // not be parsed, so that user can give nothing more.
                                connectionsList.remove(rand);
                            }
                        }
                    }while(++iterationcount <= 100 && connectionsList.size() < 10 && connectionsList.size() > 0);
                }
            }catch (Exception e){
            }
        }

        /**
         * Appends suggested users and moves the page counter on; an empty suggestions array sets
         * the page to 0, which makes later getRatingCards calls do nothing.
         */
        private void addSuggestionsCards(JSONObject Data){
            try {
                JSONArray suggestedConnections = Data.getJSONArray("suggestions");
                if (suggestedConnections.length() > 0) {
                    // The invite card and the suggested header are added on the first page only,
                    // so later pages continue the same list without a new header.
                    if(suggestionsPage == 1) {
                        alCards.add(new Card(Card.CardType.FacebookInvite)); // Adding the facebook invite static card
                        alCards.add(new HeaderCard(Card.CardType.Header, mContext.getString(R.string.MainPage_SuggestedHeader))); // Adding a header card
                    }

                    int CardsAdded = 0;
                    for(int i = 0; i < suggestedConnections.length(); i++) {
                        try {
                            RatingCard suggestedCard = getConnectionData(Card.CardType.Suggested, suggestedConnections.getJSONObject(i));

                            if (suggestedCard != null) {
                                alCards.add(suggestedCard);
                                CardsAdded++;
                            }
                        }catch(Exception e){}
                    }

                    suggestionsPage++;

                    // Only page 1 (2 once advanced above) added the suggested header; this removes
                    // it and the invite card stays.
                    if(CardsAdded == 0 && suggestionsPage == 2) {
                        alCards.remove(alCards.size() - 1);
                    }
                }else
                    suggestionsPage = 0;

            }
            catch(Exception e){}
        }

        /**
         * Returns a card for the user's first skill whose pair is not yet in currentCards and
         * records that pair, or null when every skill is already shown or a JSONException occurs.
         */
        private RatingCard getConnectionData(Card.CardType type, JSONObject obj){
            try {
                String name = obj.getString("name");
                long serverID = obj.getLong("id");
                String photoURL = obj.getString("picture");
                boolean isPremium;
                // Only the exact text true sets premium; any other value, including an absent key,
                // which throws, gives no premium card.
                if("true".equals(obj.getString("isPremium")))
                    isPremium = true;
                else
                    isPremium = false;

                int gender = obj.getInt("gender");
                Skill heroSkill = null;
                JSONArray skills = obj.getJSONArray("skills");
                int i = 0;
                // Take the first skill of this user that is not shown yet
                while (i < skills.length()) {
                    String id = skills.getJSONObject(i).getString("id");
                    if (currentCards.contains(serverID + "|" + id)) {
                        i++;
                        continue;
                    }
                    // The pair is recorded before the skill's name and count are read, so a
                    // failure reading them still marks that skill as shown.
                    currentCards.add(serverID + "|" + id);

                    String skillName = skills.getJSONObject(i).getString("name");
                    int count = skills.getJSONObject(i).getInt("heros_count");
                    heroSkill = new Skill(skillName, Long.valueOf(id), count);
                    break;
                }

                if (heroSkill == null)
                    return null;

                // Gender is used as an index into the enum's values; a number outside that range
                // throws ArrayIndexOutOfBoundsException, which is not caught here, so it ends the
                // whole invited or connections section but skips only one user among the
                // suggestions.
                return new RatingCard(type, name, serverID, photoURL, heroSkill, isPremium, Enumerations.Gender.values()[gender]);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Appends a fixed-shape sample: a header, five invited cards, a second header, seven
         * suggested cards and twenty rating cards. Each card comes from a random index from 0 to
         * 9, so the eleventh entry of each array is never used. Server ID and skill ID equal that
         * index, count is index times 23, and even indices are premium; currentCards is left
         * untouched.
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

            Random r = new Random();

            alCards.add(new HeaderCard(Card.CardType.Header, mContext.getString(R.string.MainPage_InvitedHeader))); // Adding a header card

            int i;
            for(i = 0; i < 5; i++) {
                int rand = r.nextInt(10);
                String name = Names[rand];
                long serverID = rand;
                String photoURL = Urls[rand];
                Skill HeroSkill = new Skill(Skills[rand], Long.valueOf(rand), rand * 23);
                boolean isPremium;
                if (rand % 2 == 0)
                    isPremium = true;
                else
                    isPremium = false;
                RatingCard invitedCard = new RatingCard(Card.CardType.Invited, name, serverID, photoURL, HeroSkill, isPremium, Enumerations.Gender.female);
                alCards.add(invitedCard); // Adding connection card
            }

            alCards.add(new HeaderCard(Card.CardType.Header, mContext.getString(R.string.MainPage_SuggestedHeader))); // Adding a header card

            for(i = 0; i < 7; i++) {
                int rand = r.nextInt(10);
                String name = Names[rand];
                long serverID = rand;
                String photoURL = Urls[rand];
                Skill HeroSkill = new Skill(Skills[rand], Long.valueOf(rand), rand*23);
                boolean isPremium;
                if(rand % 2 == 0)
                    isPremium = true;
                else
                    isPremium = false;
                RatingCard SuggestedCard = new RatingCard(Card.CardType.Suggested, name, serverID, photoURL, HeroSkill, isPremium, Enumerations.Gender.male);
                alCards.add(SuggestedCard); // Adding connection card
            }

            for(i = 0; i < 20; i++) {
                int rand = r.nextInt(10);
                String name = Names[rand];
                long serverID = rand;
                String photoURL = Urls[rand];
                Skill HeroSkill = new Skill(Skills[rand], Long.valueOf(rand), rand*23);
                boolean isPremium;
                if(rand % 2 == 0)
                    isPremium = true;
                else
                    isPremium = false;
                RatingCard ratingCard = new RatingCard(Card.CardType.Rating, name, serverID, photoURL, HeroSkill, isPremium, Enumerations.Gender.male);
                alCards.add(ratingCard); // Adding connection card
            }
        }
    }
}
