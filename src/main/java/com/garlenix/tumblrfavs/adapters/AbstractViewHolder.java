/*
 * Abstract RecyclerView holder base that records the view type it was built for and its item
 * view's Context, leaving subclasses to fill their views from an item in bindItem.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base Class for our ViewHolders
 *
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder{
    public int viewType;
    protected Context mContext;

    public AbstractViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        mContext = itemView.getContext();
    }

    /**
     * Receives an untyped item, so each subclass must cast it to the model it expects.
     */
    public abstract void bindItem(Object item);

    /**
     * The four adapter callbacks, covering view type, holder creation, binding and count, that a
     * provider of these holders must supply.
     */
    public interface VHProvider {
        int getItemViewType(int position);
        AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        void onBindViewHolder(AbstractViewHolder holder, int position);
        int getItemCount();
    }
}
