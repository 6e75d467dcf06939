/*
 * Pairs an index with its LinearLayout; both fields are final, so an instance never changes after
 * construction.
 */
package com.dalnolin.jiuxue.base;

import android.widget.LinearLayout;

/**
 * A level of the item tree being edited and the layout its rows go into; a null layout is the top
 * level.
 */
public final class IndexedLayout {
    public final int index;
    public final LinearLayout layout;

    public IndexedLayout(int index, LinearLayout layout) {
        this.index = index;
        this.layout = layout;
    }
}
