/*
 * Shows each Account as a card with its name, blog, follow and like counts, and a circular avatar.
 * It marks the card whose name equals the current account name read from the AccountManager. The
 * Context must be an AccountsActivity: card taps call its switchCurrentAccount and delete taps
 * call its deleteAccount for the bound account. reloadCurrentAccount refreshes the cached name.
 * The marker is set only while binding, so a new current account shows only after rows are
 * rebound.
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
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.AccountsActivity;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.Account;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter {
    private static final String LOGTAG = "AccountAdapter";

    //ViewHolder TYPE constants
    private final int VIEW_ACCOUNT = R.layout.account_card;

    private final LayoutInflater layoutInflater;
    private final Context mContext;

    /**
     * Cached name of the selected account. When it is null, no card is marked as current.
     */
    private String mCurrentAccount;
    /**
     * The caller's list is stored as given, so the adapter reads whatever that list holds at bind
     * time.
     */
    private List<Account> mAccounts;
    private final AccountManager mAccountManager;

    public AccountAdapter(Context context, List<Account> accountList) {
        mAccounts = accountList;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
        reloadCurrentAccount();
    }

    @Override
    public int getItemViewType(final int position) {
        return VIEW_ACCOUNT;
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AccountViewHolder) {
            final Account account = mAccounts.get(position);

            AccountViewHolder viewHolder = (AccountViewHolder)holder;
            viewHolder.name.setText(account.name);
            // Each count line is the localized label, a space, then the number, so a likeCount of
            // 42 becomes the likes label followed by " 42".
            viewHolder.myBlogs.setText(mContext.getString(R.string.my_blogs)+" "+account.myBlogsCount);
            viewHolder.follows.setText(mContext.getString(R.string.follows)+" "+account.followCount);
            viewHolder.likes.setText(mContext.getString(R.string.likes)+" "+account.likeCount);
            // Stored on the holder because holders are reused, and switchAccount must act on the
            // account this row shows now.
            viewHolder.account = account;

            // Compared by name, with a null guard. INVISIBLE keeps the marker's space, so the card
            // layout is the same for marked and unmarked rows.
            if(mCurrentAccount!=null && mCurrentAccount.equals(account.name)) {
                viewHolder.isCurrentAccount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isCurrentAccount.setVisibility(View.INVISIBLE);
            }

            // A fresh listener on each bind captures this row's account. It casts mContext, so the
            // adapter only works inside an AccountsActivity.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AccountsActivity)mContext).deleteAccount(account);
                }
            });

            ImageView avatar = viewHolder.avatarView;
            // Crops the avatar to a circle, shows a warning icon if loading fails, and cross-fades
            // the image in when it arrives.
            RequestOptions glideOpts =
                    RequestOptions.circleCropTransform().error(R.drawable.ic_warning).priority(Priority.HIGH);
            Glide.with(mContext)
                    .load(account.avatarUrl)
                    .apply(glideOpts)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder vh = null;
        // The only type this adapter produces. For any other value the method returns null.
        if(viewType == VIEW_ACCOUNT){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_card, parent, false);
            vh = new AccountViewHolder(v);
        }
        return vh;
    }

    /**
     * Re-reads the name of the currently selected account.
     */
    public void reloadCurrentAccount(){
        mCurrentAccount = mAccountManager.getCurrentAccountName();
    }

    /**
     * Non-static so that switchAccount can reach the adapter's mContext.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder{
        public Account account;

        @BindView(R.id.account_card_view)
        CardView mCard;
        @BindView(R.id.account_avatar_thumbnail)
        ImageView avatarView;
        @BindView(R.id.account_name)
        TextView name;
        @BindView(R.id.account_my_blogs_cnt)
        TextView myBlogs;
        @BindView(R.id.account_following_cnt)
        TextView follows;
        @BindView(R.id.account_like_cnt)
        TextView likes;
        @BindView(R.id.is_current_account)
        TextView isCurrentAccount;

        @BindView(R.id.delete_account_btn)
        ImageButton deleteBtn;

        public AccountViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields and connects the @OnClick handler for the card.
            ButterKnife.bind(this,itemView);
        }

        @OnClick(R.id.account_card_view)
        public void switchAccount(View view){
            ((AccountsActivity)mContext).switchCurrentAccount(account);
        }
    }
}
