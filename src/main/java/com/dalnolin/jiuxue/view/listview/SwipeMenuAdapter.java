/*
 * Abstract BaseAdapter with no members of its own. Subclasses implement every adapter method.
 */
package com.dalnolin.jiuxue.view.listview;

import android.widget.BaseAdapter;

public abstract class SwipeMenuAdapter extends BaseAdapter {
}
