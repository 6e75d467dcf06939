/*
 * Plain holder for one swipe menu option: title, colours, sizes, background and icon. The context
 * is kept only so setIcon can resolve a resource ID.
 */
package com.dalnolin.jiuxue.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 *
 * 每个菜单选项的数据实体
 *
 */
public final class SwipeMenuItem {

    private Context mContext;
    public int id;
    public String title;
    public int titleColor;
    public int titleSize;
    Drawable icon;
    public int width;
    public int height;
    public Drawable background;

    public SwipeMenuItem(Context context) {
        this.mContext = context;
    }

    public final void setIcon(int resId) {
        // The icon field is package-private. Outside this package it can only be set through this
        // resource lookup.
        this.icon = mContext.getResources().getDrawable(resId);
    }
}
