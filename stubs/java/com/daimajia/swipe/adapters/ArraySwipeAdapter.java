// Stand-in for the daimajia AndroidSwipeLayout library (com.daimajia.swipe, not served by Maven
// Central): only the members the app calls, written from its callers.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

/**
 * An ArrayAdapter whose rows are SwipeLayouts; getView binds each row with mItemManger.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> implements SwipeItemMangerImpl.SwipeLayoutId {

    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public abstract int getSwipeLayoutResourceId(int position);

    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }
}
