package com.lorraria.slowmotionvideo.listener;

public interface ItemSelectListener<A, B, C> {

    void onItemSelected(A a, B b, C c);
}
