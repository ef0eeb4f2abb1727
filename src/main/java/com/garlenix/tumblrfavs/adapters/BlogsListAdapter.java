/*
 * Lists BlogElements as rows showing the blog's host name, title, relative update time, avatar and
 * a new-content marker. Tapping a row starts GalleryActivity through the hosting activity with
 * request code MainActivity.RC_GALLERY_CLOSE. The intent carries the blog, its name, the displayed
 * title and its following flag. Images load through Glide with the application context, while the
 * activity itself is kept for starting the gallery.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public class BlogsListAdapter extends RecyclerView.Adapter<BlogsListAdapter.BlogViewHolder> {

    private List<BlogElement> mListData;
    private Context mContext;
    private AppCompatActivity mActivity;


    public BlogsListAdapter  (AppCompatActivity activity, List<BlogElement> blogList){
        mListData = blogList;
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        // Skips binding on an empty list or an out-of-range position, which leaves the holder's
        // previous content in place.
        if (mListData != null && mListData.size() > 0 && position < mListData.size()) {
            BlogElement data = mListData.get(position);
            holder.blog = data;
            // Builds the blog host, so a name of "staff" is shown as "staff.tumblr.com".
            holder.nameView.setText(data.name+".tumblr.com");
            holder.titleView.setText(data.title);

            if (data.updated != null) {
                // updated is in epoch seconds, so it is multiplied by 1000 for milliseconds. The
                // text is relative to now at minute resolution: an update 120 s ago reads as two
                // minutes ago.
                holder.updatedView.setText(DateUtils.getRelativeTimeSpanString(data.updated * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            } else {
                holder.updatedView.setText("");
            }

            // Hides the marker when the blog has not changed since the last refresh. With updated
            // 100 and last_refresh 150 it is hidden, with updated 200 and last_refresh 150 it
            // shows, and with updated 100 and no last_refresh it shows. If updated is 0 or below
            // and there is no last_refresh, it is hidden. A null updated always shows the marker.
            if ((data.updated != null && (data.last_refresh != null || data.updated <= 0)) &&
                    (data.last_refresh == null || data.updated <= data.last_refresh)) {
                holder.newContent.setVisibility(View.GONE);
            } else {
                holder.newContent.setVisibility(View.VISIBLE);
            }

            // Stamps the shared element in place with the current epoch seconds when no avatar
            // time is known.
            if (data.avatarUpdated == null) {
                data.avatarUpdated = System.currentTimeMillis() / 1000;
            }
            ImageView avatar = holder.avatarView;

            // Shows a sync icon while loading and a warning icon on failure, and lets Glide use
            // its memory cache.
            RequestOptions glideOpts =
                    new RequestOptions()
                    .placeholder(R.drawable.ic_sync).error(R.drawable.ic_warning)
                    .skipMemoryCache(false)
                    .priority(Priority.HIGH);

            Glide.with(mContext)
                    .load(data.avatarUrl)
                    .apply(glideOpts)
                    .into(avatar);
        }
    }

    @NonNull
    @Override
    public BlogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blogs_row, parent, false);
        return new BlogViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.list_blogs_row;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows shift.
        return position;
    }

    /**
     * Inner class so the click handler can use the adapter's mContext and mActivity.
     */
    class BlogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.search_blog_name)
        TextView nameView;
        @BindView(R.id.updated)
        TextView updatedView;
        @BindView(R.id.avatar)
        ImageView avatarView;
        @BindView(R.id.newContent)
        ImageView newContent;

        BlogElement blog;

        BlogViewHolder(View v) {
            super(v);
            ButterKnife.bind(this,v);

            // Only rows whose layout contains blogLayout respond to taps.
            View view = v.findViewById(R.id.blogLayout);
            if(view!=null) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GalleryActivity.class);

            intent.putExtra(Constants.IP_GALLERY_BLOG, blog);
            intent.putExtra(Constants.IP_GALLERY_NAME, blog.name);
            intent.putExtra(Constants.IP_GALLERY_TITLE, titleView.getText());
            intent.putExtra(Constants.IP_GALLERY_FOLLOW, blog.following);
            // Started from the activity rather than the application context, so the result comes
            // back to it.
            mActivity.startActivityForResult(intent, MainActivity.RC_GALLERY_CLOSE);
        }

    }
}
