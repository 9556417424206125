package com.fenvivex.hhbus.swipemenulistview;

/**
 * 侧滑菜单，由 SwipeMenuCreator 填写
 */
public class SwipeMenu {
}
