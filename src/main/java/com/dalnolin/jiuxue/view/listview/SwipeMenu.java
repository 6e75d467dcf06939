/*
 * Container for one swipe menu: an ordered list of items plus a view type. Its fields are
 * package-private so other classes in this package read them directly.
 */
package com.dalnolin.jiuxue.view.listview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Menu，该类是菜单栏实例（其中包含多个菜单选项）
 * 
 */
public final class SwipeMenu {

    Context context;
    List<SwipeMenuItem> menuItems;
    int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
        menuItems = new ArrayList<>();

    }

    /**
     * 添加菜单栏子实例
     */
    public final void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public final SwipeMenuItem getMenuItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside the items added so far.
        return menuItems.get(index);
    }
}
