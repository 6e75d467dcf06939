/*
 * Callback that fills the SwipeMenu it is given, for example through addMenuItem.
 */
package com.dalnolin.jiuxue.view.listview;

/**
 *
 * MenuCreator,用于生成Menu(一个Item有一组Menu,可由多个菜单项组成)
 *
 *
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
