/*
 * Shows blog search hits in a RecyclerView, where a null entry in the list stands for a loading
 * row rather than a blog. getItemViewType picks a layout per position, onCreateViewHolder inflates
 * either a result card or a progress bar, and onBindViewHolder fills it in. Tapping a card opens
 * GalleryActivity with the blog's name, title and follow flag, marked as coming from search. The
 * adapter keeps the caller's list object itself, so whoever changes that list must also notify the
 * adapter.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private static final String LOGTAG = "SearchResultAdapter";

    /**
     * The layout resource ids double as the view type codes, which lets onCreateViewHolder hand
     * the type straight to the inflater.
     */
    private final int VIEW_SEARCH_RESULT = R.layout.searchresult_card;
    private final int VIEW_PROGRESSBAR = R.layout.progressbar_item;

    /**
     * Null entries are allowed and mark where the spinner row appears.
     */
    private List<BlogElement> mSearchResuls;
    private final Context mContext;
    private final LayoutInflater layoutInflater;
    private final AppStateManager mAppStateMgr;
    /**
     * Null means onLoadMore does nothing.
     */
    private PostsListAdapter.OnLoadMoreListener onLoadMoreListener;

    public SearchResultAdapter(Context mContext, List<BlogElement> mSearchResuls){
        this.mSearchResuls = mSearchResuls;
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mAppStateMgr = TumblrFavoritesApplication.getInstance().getAppStateManager();
    }

    @Override
    public int getItemCount() {
        // Null placeholders are counted too, so the spinner row takes up a position of its own.
        return mSearchResuls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list [a, b, null] this gives two result cards and then one progress row.
        if (mSearchResuls.get(position) == null) {
            Log.d(LOGTAG, "More posts have to be loaded");
            return VIEW_PROGRESSBAR;
        } else {
            return VIEW_SEARCH_RESULT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder binder, int position) {
        if(binder instanceof SearchHitViewHolder) {
            BlogElement blog = mSearchResuls.get(position);
            SearchHitViewHolder holder = (SearchHitViewHolder) binder;
            holder.title.setText(blog.title);
            holder.name.setText(blog.name);
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // text.
            holder.description.setText(Html.fromHtml(blog.description));
            // A missing or non-positive count hides the view instead of showing zero; a count of
            // 42 shows "42" followed by the posts string.
            if(blog.postCount == null || blog.postCount <= 0) {
                holder.postCnt.setVisibility(View.GONE);
            } else {
                holder.postCnt.setVisibility(View.VISIBLE);
                holder.postCnt.setText(blog.postCount + " " + mContext.getString(R.string.posts));
            }
            if(blog.updated != null) {
                // updated is in seconds and the call expects milliseconds, so 1000 s becomes
                // 1000000 ms; the span is rounded to minutes, giving text such as "5 minutes ago".
                holder.updated.setText(mContext.getString(R.string.updated) + " " + DateUtils.getRelativeTimeSpanString(blog.updated.longValue() * 1000,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            } else {
                // Holders are recycled, so without this the date of a blog bound earlier would
                // stay on the card.
                holder.updated.setText("");
            }
            // Kept so that onClick can read the follow flag of the blog shown.
            holder.blog = blog;

            // The memory cache is skipped, so each bind fetches the avatar again; thumbnail(0.1f)
            // first shows a version at a tenth of the size.
            RequestOptions requestOptions = new RequestOptions().centerCrop().fitCenter().error(R.drawable.ic_warning)
                                                .skipMemoryCache(true).priority(Priority.HIGH);
            Glide.with(mContext).load(blog.avatarUrl)
                    .apply(requestOptions)
                    .thumbnail(0.1f)
                    .into(holder.avatarView);
        } else if(binder instanceof ProgressViewHolder){
            ProgressViewHolder holder = (ProgressViewHolder) binder;
            holder.progressBar.setIndeterminate(true);
            // The spinner's colour shows which API is in use: red for Tumblr v2, yellow for any
            // other.
            if(!mAppStateMgr.getUseAPI().equals(Constants.API_TUMBLR_V2)) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(
                        mContext.getResources().getColor(R.color.progressbar_yellow), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(
                        mContext.getResources().getColor(R.color.progressbar_red), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any other type is the progress row; views are inflated with the parent for layout params
        // but not attached, since RecyclerView attaches them itself.
        if(viewType == VIEW_SEARCH_RESULT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.searchresult_card, viewGroup, false);
            return new SearchHitViewHolder(v);
        } else {
            return new ProgressViewHolder(layoutInflater.inflate(viewType, viewGroup, false));
        }
    }

    /**
     * Passes the request on to the listener given to setOnLoadMoreListener.
     */
    public void onLoadMore() {
        if(onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(PostsListAdapter.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    public void setLoaded() {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // Progress view for loading the next set of elements
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBarPostLoading);
        }
    }

    public class SearchHitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BlogElement blog;

        public TextView title;
        public TextView name;
        public TextView description;
        public TextView postCnt;
        private TextView updated;
        public ImageView avatarView;
        public SearchHitViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null if the layout has no such card, hence the check.
            CardView mCard = itemView.findViewById(R.id.search_result_card_view);
            if (mCard != null) {
                mCard.setOnClickListener(this);
            }

            avatarView = itemView.findViewById(R.id.gallery_thumbnail_view);
            if(avatarView != null) {
                mCard.setOnClickListener(this);
            }

            title = itemView.findViewById(R.id.search_blog_title);
            name = itemView.findViewById(R.id.search_blog_name);
            description = itemView.findViewById(R.id.search_blog_description);
            postCnt = itemView.findViewById(R.id.search_blog_post_cnt);
            updated = itemView.findViewById(R.id.search_blog_updated);
        }

        /**
         * Name and title come from the bound text views, while the follow flag comes from the blog
         * set during binding.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra(Constants.IP_GALLERY_NAME, name.getText());
            intent.putExtra(Constants.IP_GALLERY_TITLE, title.getText());
            intent.putExtra(Constants.IP_GALLERY_FOLLOW, blog.following);
            intent.putExtra(Constants.IP_GALLERY_FROM, Constants.IP_GALLERY_SRC_SEARCH);
            mContext.startActivity(intent);
        }
    }
}
