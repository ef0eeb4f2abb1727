/*
 * Lists stored Tumblr API keys as cards and marks the one in use. The custom key from
 * AppStateManager is cached, and onBindViewHolder compares each key's id with both it and the
 * active key; only a match on both shows the current label and the unset button. Card taps and
 * unset taps go to the hosting CustomKeyActivity, so the Context passed in must be that activity.
 * When the custom key changes, reloadCurrentKey has to be called and the adapter notified for the
 * marker to move.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.CustomKeyActivity;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import java.util.List;

public class TumblrKeyAdapter extends RecyclerView.Adapter {

    private static final String LOGTAG = "TumblrKeyAdapter";
    /**
     * There is only one view type, and the layout id serves as its code.
     */
    private final int VIEW_TUMBLR_KEY = R.layout.tumblrkey_card;

    private final Context mContext;
    private final AppStateManager mAppStateManager;
    private final TumblrKeyStore mTumblrKeyStore;
    private final LayoutInflater layoutInflater;

    private List<TumblrKey> mTumblrKeys;
    /**
     * Set only by reloadCurrentKey, so it goes stale until that is called again.
     */
    private TumblrKey mCurrentCustomKey;

    public TumblrKeyAdapter(Context mContext, List<TumblrKey> TumblrKeyList){
        this.mTumblrKeys = TumblrKeyList;
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        mTumblrKeyStore = TumblrFavoritesApplication.getInstance().getTumblrKeyStore();
        mAppStateManager = TumblrFavoritesApplication.getInstance().getAppStateManager();
        // This runs last because it reads mAppStateManager, which must already be set.
        reloadCurrentKey();
    }

    @Override
    public int getItemCount() {
        return mTumblrKeys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder binder, int position) {
        if(binder instanceof TumblrKeyAdapter.TumblrKeyViewHolder) {
            TumblrKey tumblrKey = mTumblrKeys.get(position);
            TumblrKeyViewHolder holder = (TumblrKeyViewHolder) binder;
            holder.appName.setText(tumblrKey.getAppName());
            holder.tumblrKey.setText(tumblrKey.getKey());
            holder.tumblrSecret.setText(tumblrKey.getSecret());
            holder.tumblrCredentials = tumblrKey;

            // Both tests are needed: a saved custom key that is not the active key, for instance
            // after switching to another key, leaves every card unmarked.
            if(mCurrentCustomKey != null && mCurrentCustomKey.getId().equals(tumblrKey.getId()) &&
                    mAppStateManager.getActiveKey().getId().equals(mCurrentCustomKey.getId())) {
                holder.isCurrentKey.setVisibility(View.VISIBLE);
                holder.unsetBtn.setVisibility(View.VISIBLE);

                // Each bind installs a listener capturing this position's key, which replaces any
                // listener left on a recycled holder.
                holder.unsetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomKeyActivity)mContext).unsetCustomKey(tumblrKey);
                    }
                });
            }else {
                // Recycled holders may still show the marker from an earlier key, so it is hidden
                // explicitly.
                holder.isCurrentKey.setVisibility(View.GONE);
                holder.unsetBtn.setVisibility(View.GONE);
            }

            ImageView avatarView = holder.avatarView;
            // Icons are cropped to a circle, and the warning drawable is shown if loading fails.
            RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.ic_warning)
                    .priority(Priority.HIGH);

            // A null or empty URL both skip loading.
            if(tumblrKey.getAppIconUrl() != null && !tumblrKey.getAppIconUrl().equals("")){
                String url_string = tumblrKey.getAppIconUrl();

                Glide.with(mContext).load(url_string)
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(avatarView);
            } else {
                // Clearing cancels any pending load and removes the icon that a recycled view may
                // still show.
                Glide.with(mContext).clear(avatarView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == VIEW_TUMBLR_KEY) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tumblrkey_card, viewGroup, false);
            return new TumblrKeyViewHolder(v);
        } else {
            return null;
        }
    }

    public class TumblrKeyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and read by switchKey when the card is tapped.
         */
        public TumblrKey tumblrCredentials;

        @BindView(R.id.tumblrkey_card_view)
        CardView mCard;
        @BindView(R.id.app_icon_thumbnail)
        ImageView avatarView;
        @BindView(R.id.app_name)
        TextView appName;
        @BindView(R.id.tumblr_key)
        TextView tumblrKey;
        @BindView(R.id.tumblr_secret)
        TextView tumblrSecret;
        @BindView(R.id.is_current_key)
        TextView isCurrentKey;
        @BindView(R.id.unset_key_btn)
        ImageButton unsetBtn;


        public TumblrKeyViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields and connects card clicks to switchKey.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Casts the adapter's Context, so any context other than CustomKeyActivity throws
         * ClassCastException here.
         */
        @OnClick(R.id.tumblrkey_card_view)
        public void switchKey(View v) {
            ((CustomKeyActivity)mContext).switchKey(tumblrCredentials);
        }
    }

    /**
     * Rebinding afterwards is what refreshes the current-key markers on screen.
     */
    public void reloadCurrentKey() {
        mCurrentCustomKey = mAppStateManager.getCustomKey();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TUMBLR_KEY;
    }
}
