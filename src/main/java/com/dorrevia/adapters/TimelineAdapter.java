/*
 * Shows a list of timeline events in a RecyclerView, with one card layout per event kind: friend
 * requests, ratings, added skills and a loading row. Each event's type enum ordinal is its view
 * type; onCreateViewHolder turns it back into the enum to pick a layout and holder, and
 * onBindViewHolder fills that holder from the event at the same position. Buttons on the cards all
 * share this adapter as click listener and carry the card's root view as their tag, so the host's
 * onCardsListener gets the button and can look up which card was pressed. The list is changed only
 * through the public methods here, and each of them sends the matching RecyclerView notify call.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.timeline.FriendRequestEvent;
import com.dorrevia.entity.timeline.RateEvent;
import com.dorrevia.entity.timeline.SkillAddedEvent;
import com.dorrevia.entity.timeline.TimelineEvent;
import com.dorrevia.heroskill.R;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.Button;
import com.rey.material.widget.CircularImageView;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

/**
 * Owns the backing list alCards; every notify call below must match the change just made to it, or
 * RecyclerView's positions drift from the data.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Used for strings, drawables and colors while binding, and for UserUtils.
     */
    private Context mContext;
    /**
     * Gets every button click from every card through onClick.
     */
    private onCardsListener mListener;
    /**
     * Read on each bind of a rating card to see whether the user is premium.
     */
    private UserUtils oUserUtils;

    /**
     * Timeline events in display order; index 0 is the top of the list.
     */
    private ArrayList<TimelineEvent> alCards;

    /**
     * The process-wide ImageLoader instance, set up in the constructor.
     */
    private ImageLoader imageLoader;
    /**
     * Display options for every photo load, taken once from MyUtils.getDefaultOptions.
     */
    private DisplayImageOptions options;

    //region View Holders

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Common base so onCreateViewHolder can return any of the card holders below.
         */
        public ViewHolder(View v) {
			super(v);

        }
    }

    /**
     * Holder for the loading row; onBindViewHolder has no case for it, so it is never filled with
     * data.
     */
    private class LoadingViewHolder extends ViewHolder {
        private ProgressView pv_ratingLoading;

        public LoadingViewHolder(View v) {
            super(v);
            pv_ratingLoading = (ProgressView) v.findViewById(R.id.pv_ratingLoading);
        }
    }

    /**
     * Friend request card: the shared header plus a status label and accept and cancel buttons.
     */
    private class FriendRequestViewholder extends CardHeaderViewholder {
        private TextView tv_timeline_friendrequest_status;
        private Button btn_timeline_friendrequest_accept, btn_timeline_friendrequest_cancel;

        public FriendRequestViewholder(View v) {
            super(v);

            tv_timeline_friendrequest_status = (TextView) v.findViewById(R.id.tv_timeline_friendrequest_status);

            btn_timeline_friendrequest_accept = (Button) v.findViewById(R.id.btn_timeline_friendrequest_accept);
            btn_timeline_friendrequest_cancel = (Button) v.findViewById(R.id.btn_timeline_friendrequest_cancel);

            // The tag is the card's root view, not a position, so the listener has to resolve the
            // position from that view.
            btn_timeline_friendrequest_accept.setOnClickListener(TimelineAdapter.this);
            btn_timeline_friendrequest_accept.setTag(v);

            btn_timeline_friendrequest_cancel.setOnClickListener(TimelineAdapter.this);
            btn_timeline_friendrequest_cancel.setTag(v);
        }
    }

    /**
     * Header views shared by the friend request, rating and skill-added cards, so onBindViewHolder
     * can set the read circle, photo, status line and time the same way on each.
     */
    private class CardHeaderViewholder extends ViewHolder {
        protected CircularImageView iv_timeline_card_Thumb;
        protected TextView tv_timeline_card_status;
        protected ImageView iv_timeline_card_statusThumb;
        protected TextView tv_timeline_card_SkillName, tv_timeline_card_time;
        protected ImageView v_timeline_card_circle;

        public CardHeaderViewholder(View v) {
            super(v);
            iv_timeline_card_Thumb = (CircularImageView) v.findViewById(R.id.iv_timeline_card_Thumb);
            tv_timeline_card_status = (TextView) v.findViewById(R.id.tv_timeline_card_status);
            tv_timeline_card_SkillName = (TextView) v.findViewById(R.id.tv_timeline_card_SkillName);
            iv_timeline_card_statusThumb = (ImageView) v.findViewById(R.id.iv_timeline_card_statusThumb);
            tv_timeline_card_time = (TextView) v.findViewById(R.id.tv_timeline_card_time);
            v_timeline_card_circle = (ImageView) v.findViewById(R.id.v_timeline_card_circle);
        }
    }

    /**
     * Rating card: a button to view the rating, or a Facebook invite row in its place, depending
     * on the rating and on premium status.
     */
    private class RateViewholder extends CardHeaderViewholder {

        private Button btn_timeline_rate_view;
        private ImageButton btn_timeline_rate_facebookinvite;
        private LinearLayout ll_timeline_rate_facebookinvite;

        public RateViewholder(View v) {
            super(v);

            btn_timeline_rate_view = (Button) v.findViewById(R.id.btn_timeline_rate_view);

            btn_timeline_rate_facebookinvite = (ImageButton) v.findViewById(R.id.btn_timeline_rate_facebookinvite);
            ll_timeline_rate_facebookinvite = (LinearLayout) v.findViewById(R.id.ll_timeline_rate_facebookinvite);

            // Like the friend request buttons, both buttons tag the root view and report to this
            // adapter.
            btn_timeline_rate_view.setOnClickListener(TimelineAdapter.this);
            btn_timeline_rate_view.setTag(v);

            btn_timeline_rate_facebookinvite.setOnClickListener(TimelineAdapter.this);
            btn_timeline_rate_facebookinvite.setTag(v);
        }
    }

    /**
     * Skill-added card; its one button asks to rate the friend and is reported through onClick
     * like the others.
     */
    private class SkillAddedViewholder extends CardHeaderViewholder {

        private Button btn_timeline_skilladded_rate;

        public SkillAddedViewholder(View v) {
            super(v);
            btn_timeline_skilladded_rate = (Button) v.findViewById(R.id.btn_timeline_skilladded_rate);

            btn_timeline_skilladded_rate.setOnClickListener(TimelineAdapter.this);
            btn_timeline_skilladded_rate.setTag(v);
        }
    }

    //endregion

    public TimelineAdapter(Context context, onCardsListener listener) {
        // Starts with an empty list; cards arrive through updateList.
        mContext = context;
        mListener = listener;
        alCards = new ArrayList<>();
        oUserUtils = new UserUtils(mContext);

        // Builds a default configuration from the context and initialises the shared ImageLoader
        // singleton before any photo is shown.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        options = MyUtils.getDefaultOptions();
    }

    @Override
    public int getItemCount() {
        return alCards.size();
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION (-1), is ignored; a position at or
     * past the end throws from ArrayList.remove.
     */
    public void removeCard(int Position) {
        if (Position > -1) {
            alCards.remove(Position);
            notifyItemRemoved(Position);
        }
    }

    /**
     * Replaces the event in place and redraws only that row; the position must already exist,
     * because set does not grow the list.
     */
    public void updateCard(int position, TimelineEvent card) {
        alCards.set(position, card);
        notifyItemChanged(position);
    }

    /**
     * Puts the new events in front of the old ones, keeping their order, so a batch of 3 takes
     * positions 0 to 2 and the old first card moves to 3. Any exception, such as a null list, is
     * swallowed and gives false, and then no notify call is made.
     */
    public boolean updateList(ArrayList<TimelineEvent> aladdedCards) {
        try {
            alCards.addAll(0, aladdedCards);
            notifyItemRangeInserted(0, aladdedCards.size());
            return true;
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Marks every event read and redraws the whole list, so each card's circle switches to the
     * read drawable.
     */
    public void clearReadforallCards() {
        for (TimelineEvent card : alCards) {
            card.setIsRead(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Gives null for a position at or past the end instead of throwing; the position must not be
     * negative, since get would throw for it.
     */
    public TimelineEvent getCardAtPos(int Position) {
        return alCards.size() > Position ? alCards.get(Position) : null;
    }

    /**
     * The enum ordinal is the view type, and onCreateViewHolder reverses it with
     * values()[viewType], so the two stay in step as long as both use the same enum.
     */
    @Override
    public int getItemViewType(int position) {

        return alCards.get(position).getType().ordinal();
    }

    /**
     * Creates holders only; it sets no data, since holders are reused across positions of the same
     * type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View itemView;
        // The switch covers FriendRequest, Rate, SkillAdded and Loading; for any other constant
        // viewHolder stays null and null is returned.
        switch (TimelineEvent.TimelineEventType.values()[viewType]) {
            case FriendRequest:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card_friendrequest, parent, false);
                viewHolder = new FriendRequestViewholder(itemView);
                break;
            case Rate:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card_rate, parent, false);
                viewHolder = new RateViewholder(itemView);
                break;
            case SkillAdded:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card_skilladded, parent, false);
                viewHolder = new SkillAddedViewholder(itemView);
                break;
            case Loading:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rate_loading, parent, false);
                viewHolder = new LoadingViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * The holder's view type picks the branch, and each branch casts the event at position to the
     * subclass for that type. Holders are reused, so each branch sets every visibility and image
     * it touches on each bind, or a view left over from an earlier card would remain.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        switch (TimelineEvent.TimelineEventType.values()[viewHolder.getItemViewType()]) {
            case FriendRequest:

                final FriendRequestEvent Card = (FriendRequestEvent) alCards.get(position);
                final FriendRequestViewholder vh_friendRequest = (FriendRequestViewholder) viewHolder;

                // Read events get one circle drawable and unread ones the other;
                // clearReadforallCards flips all of them to read.
                if (Card.getIsRead())
                    vh_friendRequest.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.read_event_circle));
                else
                    vh_friendRequest.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unread_event_circle));

                displayImage(Card.getPhotoUrl(), vh_friendRequest.iv_timeline_card_Thumb, Card.getGender());

                // A response-accepted request uses a different sentence; either way the friend's
                // name fills the format.
                String status = String.format(mContext.getString(R.string.TimelinePage_FriendRequest), Card.getFriendName());
                if (Card.getStatus() == FriendRequestEvent.Status.ResponseAccepted)
                    status = String.format(mContext.getString(R.string.TimelinePage_FriendAcceptedResponse), Card.getFriendName());

                // Bolds the first name-length characters, which lines up with the name only when
                // the localized format begins with it.
                setStatusText(status, Card.getFriendName().length(), vh_friendRequest.tv_timeline_card_status);

                vh_friendRequest.iv_timeline_card_statusThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_friend));

                vh_friendRequest.tv_timeline_card_SkillName.setVisibility(View.GONE);
                vh_friendRequest.tv_timeline_card_time.setText(MyUtils.getEventTime(mContext, Card.getTimeStamp()));

                // A request already accepted or rejected shows a label in place of the buttons;
                // the label is set to Accepted first and overwritten only for Rejected.
                if (Card.getStatus() == FriendRequestEvent.Status.RequestAccepted || Card.getStatus() == FriendRequestEvent.Status.RequestRejected) {
                    vh_friendRequest.tv_timeline_friendrequest_status.setText(mContext.getString(R.string.general_Accepted));
                    if (Card.getStatus() == FriendRequestEvent.Status.RequestRejected)
                        vh_friendRequest.tv_timeline_friendrequest_status.setText(mContext.getString(R.string.general_Rejected));

                    vh_friendRequest.tv_timeline_friendrequest_status.setVisibility(View.VISIBLE);
                    vh_friendRequest.btn_timeline_friendrequest_accept.setVisibility(View.GONE);
                    vh_friendRequest.btn_timeline_friendrequest_cancel.setVisibility(View.GONE);

                } else {
                    // An accepted response needs no action, so the label and both buttons are
                    // hidden; any other status shows the two buttons.
                    if (Card.getStatus() == FriendRequestEvent.Status.ResponseAccepted) {
                        vh_friendRequest.tv_timeline_friendrequest_status.setVisibility(View.GONE);
                        vh_friendRequest.btn_timeline_friendrequest_accept.setVisibility(View.GONE);
                        vh_friendRequest.btn_timeline_friendrequest_cancel.setVisibility(View.GONE);

                    } else {
                        vh_friendRequest.tv_timeline_friendrequest_status.setVisibility(View.GONE);
                        vh_friendRequest.btn_timeline_friendrequest_accept.setVisibility(View.VISIBLE);
                        vh_friendRequest.btn_timeline_friendrequest_cancel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case Rate:
                RateEvent RateCard = (RateEvent) alCards.get(position);
                RateViewholder vh_Rate = (RateViewholder) viewHolder;

                if (RateCard.getIsRead())
                    vh_Rate.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.read_event_circle));
                else
                    vh_Rate.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unread_event_circle));

                // A Zero rating hides the rater: the photo is hidden and a generic someone string
                // with the Zero label replaces the name and the Hero label.
                String rateName = RateCard.getFriendName();
                String rating = mContext.getString(R.string.general_Hero);
                if (RateCard.getRate() == RatingCard.RatingType.Zero) {
                    vh_Rate.iv_timeline_card_Thumb.setVisibility(View.GONE);
                    rateName = mContext.getString(R.string.general_someOne);
                    rating = mContext.getString(R.string.general_Zero);

                } else
                    displayImage(RateCard.getPhotoUrl(), vh_Rate.iv_timeline_card_Thumb, RateCard.getGender());

                // rateName is the same string passed to the format, so the bold span length
                // matches whichever name was used.
                String rateStatus = String.format(mContext.getString(R.string.TimelinePage_Rate), rateName, rating);
                setStatusText(rateStatus, rateName.length(), vh_Rate.tv_timeline_card_status);

                vh_Rate.iv_timeline_card_statusThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_friend));

                vh_Rate.tv_timeline_card_SkillName.setVisibility(View.VISIBLE);
                vh_Rate.tv_timeline_card_SkillName.setText(RateCard.getSkillName());
                vh_Rate.tv_timeline_card_time.setText(MyUtils.getEventTime(mContext, RateCard.getTimeStamp()));

                // The view button shows for a Hero rating or for a premium user; in every other
                // case the invite row takes its place.
                if (RateCard.getRate() == RatingCard.RatingType.Hero || oUserUtils.isUserPremium()) {
                    vh_Rate.btn_timeline_rate_view.setVisibility(View.VISIBLE);
                    vh_Rate.ll_timeline_rate_facebookinvite.setVisibility(View.GONE);
                } else {
                    vh_Rate.btn_timeline_rate_view.setVisibility(View.GONE);
                    vh_Rate.ll_timeline_rate_facebookinvite.setVisibility(View.VISIBLE);
                }
                break;
            case SkillAdded:
                // Same header binding as the other cards, with the skill name shown and no action
                // buttons to toggle.
                SkillAddedEvent SkillAddedCard = (SkillAddedEvent) alCards.get(position);
                SkillAddedViewholder vh_SkillAdded = (SkillAddedViewholder) viewHolder;

                if (SkillAddedCard.getIsRead())
                    vh_SkillAdded.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.read_event_circle));
                else
                    vh_SkillAdded.v_timeline_card_circle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unread_event_circle));

                displayImage(SkillAddedCard.getPhotoUrl(), vh_SkillAdded.iv_timeline_card_Thumb, SkillAddedCard.getGender());

                String SkillAddedStatus = String.format(mContext.getString(R.string.TimelinePage_SkillAdded), SkillAddedCard.getFriendName());
                setStatusText(SkillAddedStatus, SkillAddedCard.getFriendName().length(), vh_SkillAdded.tv_timeline_card_status);

                vh_SkillAdded.iv_timeline_card_statusThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_friend));

                // The skill name view is shown again here, as on rating cards, since only friend
                // request cards hide it.
                vh_SkillAdded.tv_timeline_card_SkillName.setVisibility(View.VISIBLE);
                vh_SkillAdded.tv_timeline_card_SkillName.setText(SkillAddedCard.getSkillName());
                vh_SkillAdded.tv_timeline_card_time.setText(MyUtils.getEventTime(mContext, SkillAddedCard.getTimeStamp()));
                break;
        }

    }

    /**
     * Makes the view visible first, which undoes the GONE that a Zero rating sets on a reused
     * holder, then loads the photo asynchronously.
     */
    private void displayImage(final String uri, final ImageView imageView, final Enumerations.Gender gender) {

        imageView.setVisibility(View.VISIBLE);

        // The listener shows a gender placeholder while loading and sets the bitmap once it
        // arrives; on failure nothing more is set, so the placeholder stays.
        imageLoader.displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Male gets the male placeholder; any other value, null included, gets the female
                // one.
                if (gender == Enumerations.Gender.male)
                    ((ImageView) view).setImageResource(R.drawable.male_image_replacement);
                else
                    ((ImageView) view).setImageResource(R.drawable.female_image_replacement);
            }

            // Sets the decoded bitmap on the view that was loaded.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Colors and bolds characters 0 up to spanEnd of the status, so spanEnd must not exceed the
     * status length or setSpan throws. For a 4-letter name at the start, characters 0 to 3 are
     * styled.
     */
    private void setStatusText(String status, int spanEnd, TextView textView) {
        SpannableStringBuilder sb = new SpannableStringBuilder(status);
        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_text));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // The inclusive flags make the spans grow over text inserted at their edges; the text is
        // set once, so here they only mark the range.
        sb.setSpan(fcs, 0, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(bss, 0, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sb);
    }

    /**
     * Every card button ends here and is passed on unchanged, so the listener must use the
     * button's id to tell the actions apart and its tag to find the card.
     */
    @Override
    public void onClick(View view) {
        mListener.onCardClicked(view);
    }

    /**
     * Host callback for card button clicks; the view it receives is the pressed button, whose tag
     * is the card's root view.
     */
    public interface onCardsListener {
        void onCardClicked(View v);
    }
}
