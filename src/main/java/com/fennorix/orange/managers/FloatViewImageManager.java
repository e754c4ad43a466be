package com.fennorix.orange.managers;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

/**
 * Float view manager of the logic drop zone: the dragged card floats as an image of itself.
 */
public class FloatViewImageManager extends SimpleFloatViewManager {

    public FloatViewImageManager(DragSortListView listView) {
        super(listView);
    }
}
