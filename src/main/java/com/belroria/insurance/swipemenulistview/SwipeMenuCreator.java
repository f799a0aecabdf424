/*
 * Single-method callback that receives a SwipeMenu to build or configure it.
 */
package com.belroria.insurance.swipemenulistview;

/**
 * 侧滑
 */
public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
