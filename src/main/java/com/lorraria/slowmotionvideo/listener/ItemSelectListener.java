/*
 * Callback for a selection change, with three argument types each caller chooses.
 */
package com.lorraria.slowmotionvideo.listener;

public interface ItemSelectListener<A, B, C> {

    void onItemSelected(A selected, B item, C position);
}
