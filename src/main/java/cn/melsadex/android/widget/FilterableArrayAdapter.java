package cn.melsadex.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter over the caller's own list. Subclasses build their rows in getView, so the
 * resource id may be 0.
 */
public class FilterableArrayAdapter<T> extends ArrayAdapter<T> {

    public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Empties the adapter without telling the list, for a clear that is followed at once by
     * addAll (which does notify).
     */
    public void clear2() {
        setNotifyOnChange(false);
        clear();
        setNotifyOnChange(true);
    }
}
