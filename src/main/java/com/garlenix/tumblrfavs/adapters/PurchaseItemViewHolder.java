/*
 * Shows one purchasable item in a card row and reports taps on its buy button. The constructor
 * finds the title, description, price and buy views in the row and registers itself as the
 * button's click listener. bindItem copies a PurchaseItem's text into those views and hides the
 * button when the item can't be bought. onClick hands the last bound item to the callback, and the
 * view type goes up to AbstractViewHolder.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.models.PurchaseItem;

public class PurchaseItemViewHolder extends AbstractViewHolder
                                            implements View.OnClickListener
{
    private static final String LOG_TAG = PurchaseItemViewHolder.class.getSimpleName();

    private TextView mTitleTextView;

    private TextView mDescriptionTextView;

    private TextView mPriceTextView;

    private final Button mBuyBtn;

    private ImageView mLogoImageView;

    private View mStatsCardView;

    /**
     * The last PurchaseItem bound; a null or non-PurchaseItem bind leaves it and the shown text
     * unchanged.
     */
    private PurchaseItem mPurchaseItem;

    // Callback handler
    private IPurchaseItemVHClicks mOnClickCallback;

    public PurchaseItemViewHolder(View itemView,
                                  int viewType,
                                  IPurchaseItemVHClicks callback) {
        super(itemView, viewType);
        mOnClickCallback = callback;
        mStatsCardView = itemView;

        mTitleTextView = itemView.findViewById(R.id.itemTitle);
        mDescriptionTextView = itemView.findViewById(R.id.itemDescription);
        mPriceTextView = itemView.findViewById(R.id.itemPrice);
        mBuyBtn = itemView.findViewById(R.id.itemBuy);

        mBuyBtn.setOnClickListener(this);
    }

    @Override
    public void bindItem(Object item) {
        if (item == null)
            return;

        if (item instanceof PurchaseItem) {
            mPurchaseItem = (PurchaseItem) item;
            mTitleTextView.setText(mPurchaseItem.getTitle());
            mDescriptionTextView.setText(mPurchaseItem.getDescription());
            mPriceTextView.setText(mPurchaseItem.getPrice());

            // GONE rather than INVISIBLE, so the card takes no space for a button it can't use.
            if (mPurchaseItem.canBuy()) {
                mBuyBtn.setVisibility(View.VISIBLE);
            } else {
                mBuyBtn.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no callback was given or nothing has been bound yet.
        if (null != mOnClickCallback && null != mPurchaseItem) {
            if (v == mBuyBtn) {
                mOnClickCallback.onPurchaseItemClick(mPurchaseItem);
            }
        }
    }

    public interface IPurchaseItemVHClicks {
        void onPurchaseItemClick(PurchaseItem item);
    }
}
