/*
 * Supplies the item count, view type, row view and binding for a list of purchase items that all
 * share one view type. getItemCount rebuilds a position-to-type map on each call and
 * getItemViewType reads from it, so the count must be taken before any type is asked for.
 * onCreateViewHolder inflates the purchase card and passes the shared click callback into each new
 * PurchaseItemViewHolder.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.models.PurchaseItem;

import java.util.HashMap;
import java.util.List;

public class PurchaseItemsVHProvider  implements AbstractViewHolder.VHProvider {

    private static final int TYPE_PURCHASE_ITEM = 0;
    public HashMap<Integer, Integer> mPositionMap;
    private Context mContext;
    private List<PurchaseItem> mPurchaseItems;
    private PurchaseItemViewHolder.IPurchaseItemVHClicks mOnClickCallback;

    public PurchaseItemsVHProvider(Context context,
                                   List<PurchaseItem> posts,
                                   PurchaseItemViewHolder.IPurchaseItemVHClicks callback) {
        mContext = context;
        mPurchaseItems = posts;
        mOnClickCallback = callback;
    }

    @Override
    public int getItemCount() {
        // Rebuilt on each call, e.g. three items give the map {0:0, 1:0, 2:0} and a count of 3.
        mPositionMap = new HashMap<>();
        int i  = 0;
        for(PurchaseItem item : mPurchaseItems)
        {
            mPositionMap.put(i, TYPE_PURCHASE_ITEM);
            i++;
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // A position missing from the map unboxes null and throws a NullPointerException.
        return mPositionMap.get(position);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        if (holder.viewType == TYPE_PURCHASE_ITEM) {
            holder.bindItem(mPurchaseItems.get(position));
        }
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = null;
        // Any view type other than TYPE_PURCHASE_ITEM gets null.
        switch (viewType) {
            case TYPE_PURCHASE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.purchaseitem_card, parent, false);
                return new PurchaseItemViewHolder(v, TYPE_PURCHASE_ITEM, mOnClickCallback);
        }
        return null;
    }
}
