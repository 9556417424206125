/*
 * Single-method callback that is handed a SwipeMenu through create.
 */
package com.fenvivex.hhbus.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);
}
