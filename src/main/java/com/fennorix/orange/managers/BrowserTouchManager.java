/*
 * Callback interface reporting a click on a view at a list position.
 */
package com.fennorix.orange.managers;

import android.view.View;

public interface BrowserTouchManager {

    void onItemClick(View v, int position);

}
