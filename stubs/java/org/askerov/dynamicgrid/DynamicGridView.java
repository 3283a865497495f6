// Stand-in for DynamicGrid (org.askerov.dynamicgrid), which Maven Central does not serve: a grid
// whose items can be reordered in edit mode. Only the calls the app makes; the app keeps edit
// mode off, so a started edit mode reports the drag start and a stop reports the drop.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private boolean editModeEnabled = true;
    private boolean editMode;
    private OnDropListener dropListener;
    private OnDragListener dragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWobbleInEditMode(boolean wobble) {
    }

    public void setEditModeEnabled(boolean enabled) {
        editModeEnabled = enabled;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void startEditMode(int position) {
        if (!editModeEnabled) {
            return;
        }
        editMode = true;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        if (editMode && dropListener != null) {
            editMode = false;
            dropListener.onActionDrop();
        }
        editMode = false;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
