package com.valvarel.haierwireless.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets count of items in wheel
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays an item text
     * If the View is not used anymore it is pushed to an empty views stack
     * and could be used further for other items
     * @param index the item index
     * @param cachedView the View that could be reused
     * @param parent parent the parent that this view will eventually be attached to
     * @return the item view or null
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Gets an empty item view object
     * If the View is not used anymore it is pushed to an empty views stack
     * and could be used further for other items
     * @param cachedView the View that could be reused
     * @param parent parent the parent that this view will eventually be attached to
     * @return the empty view or null
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notifications
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
