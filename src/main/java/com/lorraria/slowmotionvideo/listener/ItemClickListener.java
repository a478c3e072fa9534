/*
 * Callback for a tap or long press on the list item at position.
 */
package com.lorraria.slowmotionvideo.listener;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position, boolean isLongClick);
}
