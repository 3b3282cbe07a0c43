/*
 * Shows a scrolling list of cards, each drawn by a layout chosen from the card's type, and reports
 * taps and paging requests to one listener. The card list is the single source of truth:
 * getItemViewType turns a card's type into a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the card at that position. Every row button sends its
 * clicks to this adapter's onClick and carries the row's root view as its tag; onClick forwards
 * them to the listener. updateList appends a page and sets a threshold row, and binding that row
 * asks the listener for the next page once. The rating methods change a card's type in place, so
 * the next bind of that row draws a different layout.
 */
package com.dorrevia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevia.entity.Cards.Card;
import com.dorrevia.entity.Cards.HeaderCard;
import com.dorrevia.entity.Cards.RatingCard;
import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.Skill;
import com.dorrevia.heroskill.R;
import com.dorrevia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.Button;
import com.rey.material.widget.CircularImageView;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The adapter itself is the click listener for every button in every row type, so all clicks meet
 * in onClick.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> implements View.OnClickListener {

    //region members & interface
    private Context mContext;
    /**
     * Called without a null check in loadMore and onClick, so a listener must be passed to the
     * constructor.
     */
    private onCardsListener mListener;
    /**
     * Positions passed to every public method index into this list, and each change to it is
     * followed by a notify call so RecyclerView's rows stay in step.
     */
    private ArrayList<Card> alCards;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Set by updateList and cleared by loadMore, so each appended page can request at most one
     * further page.
     */
    private boolean loadMore = false;
    /**
     * Position at or after which binding a row requests the next page; only used while loadMore is
     * true.
     */
    private int loadMorePos = 0;

    public interface onCardsListener {
        public void onCardClicked(View view);

        public void onLoadMore();
    }

    /**
     * The context is later cast to Activity in onClick to hide the keyboard, so it must be an
     * Activity once a review is submitted.
     */
    public CardsAdapter(Context Context, onCardsListener Listener) {
        mContext = Context;
        mListener = Listener;
        alCards = new ArrayList<Card>();

        ImageLoaderConfiguration myImageLoaderConfig = new ImageLoaderConfiguration.Builder(Context).build();
        // ImageLoader is a process-wide singleton, and it is set up here before setConnectioData
        // uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(myImageLoaderConfig);
        options = MyUtils.getDefaultOptions();
        AnimationList = new ArrayList<>();
    }
    //endregion

    //region adaper manipulators
    @Override
    public int getItemCount() {
        return alCards.size();
    }

    /**
     * The card is added at once, so getItemCount counts it immediately; only the insert
     * notification is posted to the calling thread's message loop and sent later. new Handler()
     * needs that thread to have a Looper.
     */
    public void addLoader() {
        alCards.add(new Card(Card.CardType.Loading));
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    notifyItemInserted(alCards.size() - 1);
                } catch (IndexOutOfBoundsException ex) {
                    // If the insert can't be applied to the list as it is by then, the whole list
                    // is redrawn instead.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Does nothing when the list is empty or its last card is not a Loading card, so it can be
     * called whether or not addLoader ran.
     */
    public void removeLoader() {
        int LastPos = alCards.size() - 1;
        if (LastPos >= 0 && alCards.get(LastPos).getCardType() == Card.CardType.Loading) {
            alCards.remove(LastPos);
            try {
                notifyItemRemoved(LastPos);
            } catch (IndexOutOfBoundsException ex) {
                notifyDataSetChanged();
            }
        }
    }

    public void removeCard(int Position) {
        // A position of -1 is ignored, so a caller can pass a not-found index; any other
        // out-of-range value throws from ArrayList.remove.
        if (Position > -1) {
            alCards.remove(Position);
            notifyItemRemoved(Position);

            //if header card remove it also
            int LastPos = alCards.size() - 1;
            if (LastPos >= 0 && alCards.get(LastPos).getCardType() == Card.CardType.Header) {
                alCards.remove(LastPos);
                notifyItemRemoved(LastPos);
            }
        }
    }

    /**
     * Appends a page and re-arms paging; returns false instead of throwing if anything fails along
     * the way.
     */
    public boolean updateList(ArrayList<Card> aladdedCards) {
        boolean Success = true;

        try {
            int initPos = alCards.size();
            alCards.addAll(aladdedCards);
            notifyItemRangeInserted(initPos, aladdedCards.size());
            loadMore = true;
            // The threshold sits 70% into the new batch, truncated to an int. Example: 10 cards
            // present and 20 added gives 10 + 14 = 24, so binding row 24 or any later row requests
            // the next page.
            loadMorePos = (int) (initPos + (aladdedCards.size() * 0.7));
        } catch (Exception ex) {
            Success = false;
        }

        return Success;
    }

    /**
     * Returns false without changing anything if the position is out of range or the card there is
     * not a RatingCard, since the cast and get throw inside the try.
     */
    public boolean updateRateItem(int position, RatingCard.RatingType Rating, String Comment, int updatedCardHeight) {
        boolean Success = false;
        try {
            RatingCard oRatingCard = (RatingCard) alCards.get(position);

            switch (Rating) {
                case Zero:
                    oRatingCard.setCardType(Card.CardType.ZeroRated);
                    break;

                case Hero:
                    oRatingCard.setCardType(Card.CardType.HeroRated);
                    // A Hero rating also raises the skill's rating count by one, which the
                    // HeroRated text shows on the next bind.
                    oRatingCard.getHeroSkill().setRatingCount(oRatingCard.getHeroSkill().getRatingCount() + 1);
                    break;

                case Undo:
                    oRatingCard.setCardType(Card.CardType.Rating);
                    break;
            }

            // The comment and height are stored for every rating; a height above 0 fixes the row's
            // height on its next bind.
            oRatingCard.setComment(Comment);
            oRatingCard.setUpdatedCardHeight(updatedCardHeight);
            alCards.set(position, oRatingCard);
            // Zero does not rebind the row: after Submit, the animation in onClick has already
            // left the row with the same views that the ZeroRated bind would set.
            if (Rating != RatingCard.RatingType.Zero) {
                notifyItemChanged(position);
            }
            Success = true;
        } catch (Exception ex) {

        }

        return Success;
    }

    /**
     * Only Zero changes the type, to ZeroReview, which shows the review box; any other rating only
     * stores the height and rebinds the row with its current type.
     */
    public boolean updateRateComment(int position, RatingCard.RatingType Rating, int updatedCardHeight) {
        boolean Success = false;
        try {
            RatingCard oRatingCard = (RatingCard) alCards.get(position);

            switch (Rating) {
                case Zero:
                    oRatingCard.setCardType(Card.CardType.ZeroReview);
                    break;
            }

            oRatingCard.setUpdatedCardHeight(updatedCardHeight);
            alCards.set(position, oRatingCard);
            notifyItemChanged(position);
            Success = true;
        } catch (Exception ex) {

        }

        return Success;
    }

    /**
     * No bounds check: an out-of-range position throws from ArrayList.get.
     */
    public Card getCardAtPos(int Position) {
        return alCards.get(Position);
    }

    //endregion

    //region Items(Views types): ViewHolder + Container

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * One holder serves both ZeroReview and ZeroRated; onBindViewHolder switches views on or off
     * to tell them apart. Each holder keeps its own text watcher for its whole life.
     */
    public class ZeroReviewViewHolder extends ViewHolder {

        private TextView tvZeroReview_Name;
        private TextView tvZeroReview_Skill;
        private TextView tvZeroReview_reviewCount;
        private ImageView ivZeroReview_Icon;
        private ImageButton btn_card_ZeroReview_X;
        private Button btn_card_ZeroReview_Submit;
        private Button btn_card_ZeroReview_Undo;
        private RelativeLayout rl_ZeroReview_Reviewlayout;
        private RelativeLayout rlZeroRated_Icon;
        private EditText etZeroReview_Review;
        private zeroCardEditTextListener oZeroCardEditTextListener = new zeroCardEditTextListener();

        public ZeroReviewViewHolder(View v) {
            super(v);
            tvZeroReview_Name = (TextView) v.findViewById(R.id.tvZeroReview_Name);
            tvZeroReview_Skill = (TextView) v.findViewById(R.id.tvZeroReview_Skill);
            tvZeroReview_reviewCount = (TextView) v.findViewById(R.id.tvZeroReview_reviewCount);
            ivZeroReview_Icon = (ImageView) v.findViewById(R.id.ivZeroReview_Icon);
            btn_card_ZeroReview_X = (ImageButton) v.findViewById(R.id.btn_card_ZeroReview_X);
            btn_card_ZeroReview_Submit = (Button) v.findViewById(R.id.btn_card_ZeroReview_Submit);
            btn_card_ZeroReview_Undo = (Button) v.findViewById(R.id.btn_card_ZeroReview_Undo);
            rl_ZeroReview_Reviewlayout = (RelativeLayout) v.findViewById(R.id.rl_ZeroReview_Reviewlayout);
            rlZeroRated_Icon = (RelativeLayout) v.findViewById(R.id.rlZeroRated_Icon);
            etZeroReview_Review = (EditText) v.findViewById(R.id.etZeroReview_Review);
            etZeroReview_Review.addTextChangedListener(oZeroCardEditTextListener);

            tvZeroReview_Name.setSingleLine(false);
            tvZeroReview_Name.setMaxLines(2);

            btn_card_ZeroReview_X.setOnClickListener(CardsAdapter.this);
            // The tag is the row's root view, so onClick can reach sibling views such as the
            // review text box from the button alone.
            btn_card_ZeroReview_X.setTag(v);
            btn_card_ZeroReview_Submit.setOnClickListener(CardsAdapter.this);
            btn_card_ZeroReview_Submit.setTag(v);
            btn_card_ZeroReview_Undo.setOnClickListener(CardsAdapter.this);
            btn_card_ZeroReview_Undo.setTag(v);

        }
    }

    /**
     * Copies every edit into the RatingCard bound to the holder and shows the characters left
     * out of 250.
     */
    private class zeroCardEditTextListener implements TextWatcher {

        private RatingCard card;
        private TextView tvZeroReview_reviewCount;

        /**
         * Must be called on every bind before the EditText is refilled. Otherwise edits are
         * written into the card this holder showed before. The card is kept rather than its
         * position, which changes when an earlier card is removed.
         */
        public void updatePosition(int position, TextView tvZeroReview_reviewCount) {
            this.card = (RatingCard) alCards.get(position);
            this.tvZeroReview_reviewCount = tvZeroReview_reviewCount;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Written into the card object, so a typed comment survives recycling and setText puts
            // it back on the next bind.
            card.setComment(s.toString());
            // For example, a 40-character comment shows 210.
            tvZeroReview_reviewCount.setText(String.valueOf(250 - s.toString().length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Row shown after a Hero rating; its Undo and X buttons are forwarded to the listener through
     * onClick.
     */
    public class HeroRatedViewHolder extends ViewHolder {

        private TextView tvHeroRated_Name;
        private TextView tvHeroRated_Skill;
        private ImageButton btn_card_HeroRated_X;
        private Button btn_card_HeroRated_Undo;

        public HeroRatedViewHolder(View v) {
            super(v);
            tvHeroRated_Name = (TextView) v.findViewById(R.id.tvHeroRated_Name);
            tvHeroRated_Skill = (TextView) v.findViewById(R.id.tvHeroRated_Skill);
            btn_card_HeroRated_X = (ImageButton) v.findViewById(R.id.btn_card_HeroRated_X);
            btn_card_HeroRated_Undo = (Button) v.findViewById(R.id.btn_card_HeroRated_Undo);


            tvHeroRated_Name.setSingleLine(false);
            tvHeroRated_Name.setMaxLines(2);

            btn_card_HeroRated_X.setOnClickListener(CardsAdapter.this);
            btn_card_HeroRated_X.setTag(v);
            btn_card_HeroRated_Undo.setOnClickListener(CardsAdapter.this);
            btn_card_HeroRated_Undo.setTag(v);
        }
    }

    /**
     * Only its two buttons are wired; onBindViewHolder has no FacebookInvite case, so no card data
     * is bound to it.
     */
    public class FacebookInviteViewHolder extends ViewHolder {
        private ImageButton btn_card_FacebookInvite_X;
        private ImageButton btn_card_FacebookInvite_Invite;

        public FacebookInviteViewHolder(View v) {
            super(v);
            btn_card_FacebookInvite_X = (ImageButton) v.findViewById(R.id.btn_card_FacebookInvite_X);
            btn_card_FacebookInvite_Invite = (ImageButton) v.findViewById(R.id.btn_card_FacebookInvite_Invite);

            btn_card_FacebookInvite_X.setOnClickListener(CardsAdapter.this);
            btn_card_FacebookInvite_X.setTag(v);
            btn_card_FacebookInvite_Invite.setOnClickListener(CardsAdapter.this);
            btn_card_FacebookInvite_Invite.setTag(v);
        }
    }


    /**
     * Adds the skill name, a status line and the Skip, Hero and Zero actions on top of the shared
     * connection views.
     */
    public class RatingViewHolder extends ConnectionDataViewHolder {

        private TextView tv__card_Rating_SkillName;
        private TextView tv__card_Rating_Status;
        private Button btn_card_Rating_Skip;
        private FloatingActionButton btn_card_Rating_Hero;
        private FloatingActionButton btn_card_Rating_Zero;

        public RatingViewHolder(View v) {
            super(v);
            tv__card_Rating_SkillName = (TextView) v.findViewById(R.id.tv__card_Rating_SkillName);
            tv__card_Rating_Status = (TextView) v.findViewById(R.id.tv__card_Rating_Status);
            btn_card_Rating_Skip = (Button) v.findViewById(R.id.btn_card_Rating_Skip);
            btn_card_Rating_Hero = (FloatingActionButton) v.findViewById(R.id.btn_card_Rating_Hero);
            btn_card_Rating_Zero = (FloatingActionButton) v.findViewById(R.id.btn_card_Rating_Zero);

            tv__card_Rating_SkillName.setSingleLine(false);
            tv__card_Rating_SkillName.setMaxLines(2);

            btn_card_Rating_Skip.setOnClickListener(CardsAdapter.this);
            btn_card_Rating_Skip.setTag(v);
            btn_card_Rating_Hero.setOnClickListener(CardsAdapter.this);
            btn_card_Rating_Hero.setTag(v);
            btn_card_Rating_Zero.setOnClickListener(CardsAdapter.this);
            btn_card_Rating_Zero.setTag(v);
        }
    }

    /**
     * Adds Invite and Skip buttons to the shared connection views; both go through onClick to the
     * listener.
     */
    private class SuggestedViewHolder extends ConnectionDataViewHolder {

        private FloatingActionButton btn_card_Suggest_Invite;
        private Button btn_card_Suggest_Skip;

        public SuggestedViewHolder(View v) {
            super(v);
            btn_card_Suggest_Invite = (FloatingActionButton) v.findViewById(R.id.btn_card_Suggest_Invite);
            btn_card_Suggest_Skip = (Button) v.findViewById(R.id.btn_card_Suggest_Skip);

            btn_card_Suggest_Invite.setOnClickListener(CardsAdapter.this);
            btn_card_Suggest_Invite.setTag(v);
            btn_card_Suggest_Skip.setOnClickListener(CardsAdapter.this);
            btn_card_Suggest_Skip.setTag(v);
        }
    }

    private class InvitedViewHolder extends ConnectionDataViewHolder {

        private TextView tv_card_invited;

        public InvitedViewHolder(View v) {
            super(v);
            tv_card_invited = (TextView) v.findViewById(R.id.tv_card_invited);
        }

    }

    /**
     * Base for Rating, Suggested and Invited rows. Its photo, premium badge, name and skill line
     * are filled by setConnectioData, and a tap on the photo is forwarded like a button.
     */
    private class ConnectionDataViewHolder extends ViewHolder {

        private CircularImageView iv_card_Thumb;
        private ImageView iv_card_Premium;
        private TextView tv_card_name;
        private TextView tv_card_heroSkill;

        public ConnectionDataViewHolder(View v) {
            super(v);
            iv_card_Thumb = (CircularImageView) v.findViewById(R.id.iv_card_Thumb);
            iv_card_Premium = (ImageView) v.findViewById(R.id.iv_card_Premium);
            tv_card_name = (TextView) v.findViewById(R.id.tv_card_name);
            tv_card_heroSkill = (TextView) v.findViewById(R.id.tv_card_heroSkill);

            tv_card_heroSkill.setSingleLine(false);
            tv_card_heroSkill.setMaxLines(2);

            iv_card_Thumb.setOnClickListener(CardsAdapter.this);
            iv_card_Thumb.setTag(v);
        }
    }

    private class HeaderViewHolder extends ViewHolder {

        private TextView tv_ratingHeader;

        public HeaderViewHolder(View v) {
            super(v);
            tv_ratingHeader = (TextView) v.findViewById(R.id.tv_ratingHeader);
        }

    }

    private class LoadingViewHolder extends ViewHolder {

        private ProgressView pv_ratingLoading;

        public LoadingViewHolder(View v) {
            super(v);
            pv_ratingLoading = (ProgressView) v.findViewById(R.id.pv_ratingLoading);
        }

    }

    //endregion

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so each card type gets its own recycling pool;
        // onCreateViewHolder and onBindViewHolder turn it back with values()[...].
        return alCards.get(position).getCardType().ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder vhItem = null;

        // ZeroRated and ZeroReview share one layout and holder class but remain separate view
        // types, so their holders are recycled separately.
        switch (Card.CardType.values()[viewType]) {
            case Header:
                View headerItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_header, viewGroup, false);
                vhItem = new HeaderViewHolder(headerItem);
                break;

            case Loading:
                View loadingItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_loading, viewGroup, false);
                vhItem = new LoadingViewHolder(loadingItem);
                break;

            case Invited:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_invited, viewGroup, false);
                vhItem = new InvitedViewHolder(view);
                break;

            case Suggested:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_suggested, viewGroup, false);
                vhItem = new SuggestedViewHolder(view);
                break;

            case Rating:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_rating, viewGroup, false);
                vhItem = new RatingViewHolder(view);
                break;

            case HeroRated:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_herorated, viewGroup, false);
                vhItem = new HeroRatedViewHolder(view);
                break;

            case ZeroRated:
            case ZeroReview:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_zeroreview, viewGroup, false);
                vhItem = new ZeroReviewViewHolder(view);
                break;

            case FacebookInvite:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_rate_facebookinvite, viewGroup, false);
                vhItem = new FacebookInviteViewHolder(view);
                break;
        }

        return vhItem;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Checked for every bound position before binding, so the page request fires as soon as
        // the threshold row appears.
        loadMore(position);

        // Switches on the holder's view type, which matches the card at this position because both
        // come from getItemViewType.
        switch (Card.CardType.values()[viewHolder.getItemViewType()]) {
            case Header:
                HeaderCard headerCard = (HeaderCard) alCards.get(position);
                HeaderViewHolder vh_Header = (HeaderViewHolder) viewHolder;

                vh_Header.tv_ratingHeader.setText(headerCard.getText());
                break;

            case Invited:
                setConnectioData((InvitedViewHolder) viewHolder, (RatingCard) alCards.get(position));
                break;

            case Suggested:
                setConnectioData((SuggestedViewHolder) viewHolder, (RatingCard) alCards.get(position));
                break;

            case Rating:
                RatingViewHolder ratingHolder = (RatingViewHolder) viewHolder;
                RatingCard ratingCard = (RatingCard) alCards.get(position);

                setConnectioData(ratingHolder, ratingCard);

                ratingHolder.tv__card_Rating_SkillName.setText(ratingCard.getHeroSkill().getSkillName());
                ratingHolder.tv__card_Rating_Status.setText(String.format(mContext.getString(R.string.MainPage_Rating_SkillStatus), ratingCard.getName()));
                break;

            case HeroRated:
                HeroRatedViewHolder heroRatedHolder = (HeroRatedViewHolder) viewHolder;
                RatingCard heroRatedCard = (RatingCard) alCards.get(position);
                // Only a positive stored height overrides the layout params; 0 or less leaves them
                // as they are.
                if (heroRatedCard.getUpdatedCardHeight() > 0) {
                    ViewGroup.LayoutParams l = heroRatedHolder.itemView.getLayoutParams();
                    l.height = heroRatedCard.getUpdatedCardHeight();
                    heroRatedHolder.itemView.setLayoutParams(l);
                }

                heroRatedHolder.tvHeroRated_Name.setText(String.format(mContext.getString(R.string.MainPage_HeroRated_text1), heroRatedCard.getName(), heroRatedCard.getHeroSkill().getRatingCount()));
                heroRatedHolder.tvHeroRated_Skill.setText(heroRatedCard.getHeroSkill().getSkillName());
                break;

            case ZeroReview:
            case ZeroRated:
                ZeroReviewViewHolder zeroReviewHolder = (ZeroReviewViewHolder) viewHolder;
                RatingCard zeroReviewCard = (RatingCard) alCards.get(position);
                if (zeroReviewCard.getUpdatedCardHeight() > 0) {
                    ViewGroup.LayoutParams l = zeroReviewHolder.itemView.getLayoutParams();
                    l.height = zeroReviewCard.getUpdatedCardHeight();
                    zeroReviewHolder.itemView.setLayoutParams(l);
                }
                // ZeroRated hides the review box and the moving icon and shows the final icon with
                // X; ZeroReview shows the review box, icon and Undo, and hides X.
                if (Card.CardType.values()[viewHolder.getItemViewType()] == Card.CardType.ZeroRated) {
                    zeroReviewHolder.rl_ZeroReview_Reviewlayout.setVisibility(View.GONE);
                    zeroReviewHolder.ivZeroReview_Icon.setVisibility(View.GONE);
                    zeroReviewHolder.rlZeroRated_Icon.setVisibility(View.VISIBLE);
                    zeroReviewHolder.btn_card_ZeroReview_Undo.setVisibility(View.GONE);
                    zeroReviewHolder.btn_card_ZeroReview_X.setVisibility(View.VISIBLE);

                } else {
                    zeroReviewHolder.rl_ZeroReview_Reviewlayout.setVisibility(View.VISIBLE);
                    zeroReviewHolder.ivZeroReview_Icon.setVisibility(View.VISIBLE);
                    zeroReviewHolder.rlZeroRated_Icon.setVisibility(View.GONE);
                    zeroReviewHolder.btn_card_ZeroReview_Undo.setVisibility(View.VISIBLE);
                    zeroReviewHolder.btn_card_ZeroReview_X.setVisibility(View.GONE);

                }

                zeroReviewHolder.oZeroCardEditTextListener.updatePosition(position, zeroReviewHolder.tvZeroReview_reviewCount);
                zeroReviewHolder.tvZeroReview_Name.setText(String.format(mContext.getString(R.string.MainPage_ZeroReview_text1), zeroReviewCard.getName(), mContext.getString(R.string.general_Zero)));
                zeroReviewHolder.tvZeroReview_Skill.setText(zeroReviewCard.getHeroSkill().getSkillName());
                // setText fires the watcher, which writes the same text back into this card and
                // refreshes the remaining-character count.
                zeroReviewHolder.etZeroReview_Review.setText(zeroReviewCard.getComment());
                break;
        }
    }

    /**
     * Clears the flag before calling the listener, so later binds past the threshold, including
     * binds caused by the listener's own work, call onLoadMore only once until updateList re-arms
     * it.
     */
    private void loadMore(int position) {
        if (position >= loadMorePos && loadMore == true) {
            loadMore = false;
            mListener.onLoadMore();
        }
    }

    private ArrayList<Animation> AnimationList;
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        Object animationdEnding = new Object();

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            synchronized (animationdEnding) {
                AnimationEnded(animation);
            }
        }

        private synchronized void AnimationEnded(Animation anim) {

            if (AnimationList.size() > 0) {
                AnimationList.remove(anim);
                if (AnimationList.size() > 0) {
                    AnimationList.get(0).start();
                }
            }

            hasEnded.set(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    AtomicBoolean hasEnded = new AtomicBoolean(true);

    private synchronized void setAnimation(Animation anim) {

        if (!AnimationList.contains(anim)) {
            AnimationList.add(anim);
            if (hasEnded.get()) {
                hasEnded.set(false);
                anim.start();
            }
        }
    }

    /**
     * Fills the views shared by Invited, Suggested and Rating rows from a RatingCard.
     */
    private void setConnectioData(final ConnectionDataViewHolder viewholder, final RatingCard card) {

        imageLoader.displayImage(card.getPhotoURL(), viewholder.iv_card_Thumb, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // While the photo loads, a placeholder picked by gender replaces the image left
                // from the holder's previous card.
                if (card.getGender() == Enumerations.Gender.male) {
                    ((ImageView) view).setImageResource(R.drawable.male_image_replacement);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.female_image_replacement);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        });

        // Both branches set the badge, because a recycled holder may still show the previous
        // card's state.
        if (card.getisPremium()) {
            viewholder.iv_card_Premium.setVisibility(View.VISIBLE);
        } else {
            viewholder.iv_card_Premium.setVisibility(View.GONE);
        }

        viewholder.tv_card_name.setText(card.getName());
        Skill skill = card.getHeroSkill();
        // The format string receives the rating count first and then the skill name.
        viewholder.tv_card_heroSkill.setText(String.format(mContext.getString(R.string.MainPage_Rating_SkillRank), skill.getRatingCount(), skill.getSkillName()));

    }

    @Override
    public void onClick(final View v) {
        // Only Submit is handled here; every other click goes straight to the listener at the end.
        if (v.getId() == R.id.btn_card_ZeroReview_Submit) {
            // The tag was set in the holder's constructor to the row's root view, so the review
            // views are found from it.
            final View cardView = (View) v.getTag();
            final EditText etZeroReview_Review = (EditText) cardView.findViewById(R.id.etZeroReview_Review);
            final RelativeLayout rl_ZeroReview_Reviewlayout = (RelativeLayout) cardView.findViewById(R.id.rl_ZeroReview_Reviewlayout);
            final RelativeLayout rlZeroRated_Icon = (RelativeLayout) cardView.findViewById(R.id.rlZeroRated_Icon);
            final ImageView ivZeroReview_Icon = (ImageView) cardView.findViewById(R.id.ivZeroReview_Icon);

            // With an empty review, only a toast is shown; the card and the row's views stay
            // unchanged.
            if (etZeroReview_Review.getText().length() == 0) {
                MyUtils.showToast(mContext, mContext.getString(R.string.MainPage_ZeroReview_mustwrite));
            } else {
                rl_ZeroReview_Reviewlayout.setVisibility(View.GONE);

                // Moves the icon to the card's horizontal center and 10% of the card's height
                // below its vertical center. Example: card 400x200 and icon 40x40 give X = 200 -
                // 20 = 180 and Y = 100 - 20 + 20 = 100. The halves use integer division before any
                // float math.
                float parentCenterX = cardView.getWidth() / 2 - ivZeroReview_Icon.getWidth() / 2;
                float parentCenterY = cardView.getHeight() / 2 - ivZeroReview_Icon.getHeight() / 2 + cardView.getHeight() * 0.1f;
                final TranslateAnimation anim = new TranslateAnimation(0, parentCenterX, 0, parentCenterY);
                // Fill-after keeps the icon at its end point instead of snapping back when the
                // animation finishes.
                anim.setFillAfter(true);
                anim.setDuration(600);
                ivZeroReview_Icon.startAnimation(anim);

                // Casting mContext to Activity here is why the constructor's context must be an
                // Activity.
                MyUtils.hideSoftKeyboard((Activity) mContext, etZeroReview_Review);

                // Setting the listener after startAnimation still works, because the animation
                // runs on later drawn frames, after this method returns.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Leaves the row with the same visibilities the ZeroRated bind sets, then
                        // forwards the Submit button; its tag still leads the listener to the row.
                        rl_ZeroReview_Reviewlayout.setVisibility(View.GONE);
                        ivZeroReview_Icon.setVisibility(View.GONE);
                        rlZeroRated_Icon.setVisibility(View.VISIBLE);
                        mListener.onCardClicked(v);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        } else {
            // The listener tells the actions apart by the view's id and can reach the row through
            // its tag.
            mListener.onCardClicked(v);
        }
    }
}
