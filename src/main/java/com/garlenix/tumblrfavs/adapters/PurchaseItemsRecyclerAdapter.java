/*
 * Adapts a list of purchase items to a RecyclerView by handing every adapter call to a
 * PurchaseItemsVHProvider built in the constructor. With a null list no provider is made, so the
 * count is zero and RecyclerView asks for no view types, views or bindings; the other three
 * methods rely on that.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.models.PurchaseItem;

import java.util.List;

public class PurchaseItemsRecyclerAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private Context mContext;
    private AbstractViewHolder.VHProvider viewHolderDP;

    public  PurchaseItemsRecyclerAdapter(Context context,
                                            List<PurchaseItem> posts,
                                            PurchaseItemViewHolder.IPurchaseItemVHClicks callback) {
        mContext = context;

        // A null list leaves viewHolderDP null, which getItemCount reads as zero items.
        if (posts != null) {
            viewHolderDP = new PurchaseItemsVHProvider(context, posts, callback);
        }

    }

    @Override
    public int getItemCount() {
        return viewHolderDP != null ? viewHolderDP.getItemCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderDP.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        viewHolderDP.onBindViewHolder(holder, position);
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderDP.onCreateViewHolder(parent, viewType);
    }

    public interface VHProvider {
        int getItemCount();
        int getItemViewType(int position);
        void onBindViewHolder(AbstractViewHolder holder, int position);
        AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }
}
