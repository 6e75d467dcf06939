/*
 * A ListView whose rows slide sideways to reveal a menu for each row. setAdapter wraps the
 * caller's adapter in MenuAdapter, whose getView places each row view in a SwipeRow together with
 * a menu that the SwipeMenuCreator fills. dispatchTouchEvent follows each gesture, turns a
 * horizontal drag into scrolling of the touched SwipeRow, and on release snaps the row fully open
 * or shut. The touch code, the adapter and the menu clicks share openRow, the single open row,
 * which is cleared whenever rows are rebuilt or recycled.
 */
package com.dalnolin.jiuxue.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑出菜单的列表：每一行的菜单由 SwipeMenuCreator 生成，横向拖动行时露出菜单。
 * <p>
 * Each row is a SwipeRow holding the adapter's own view at child 0 and the menu (a LinearLayout
 * tagged with its SwipeMenu, one TextView per item) at child 1. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Called when a menu item is clicked. position is the wrapped adapter's position and index
     * the item's order in the menu. Returning false closes the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Distance in pixels a finger must move before a drag counts as a scroll or a swipe.
     */
    private final int touchSlop;
    /** 1: 向左滑动，菜单在右侧；-1: 向右滑动，菜单在左侧 */
    private int swipeDirection = 1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;

    /**
     * The row whose menu is fully open, or null; kept so that opening or touching another row
     * closes it first.
     */
    private SwipeRow openRow;
    /**
     * Row under the current gesture. It becomes null once the gesture turns vertical, so the rest
     * of that gesture cannot swipe.
     */
    private SwipeRow touchRow;
    private float downX;
    private float downY;
    /**
     * Open amount of touchRow at ACTION_DOWN, so a drag on an already open menu continues from
     * where it is.
     */
    private int downOpenAmount;
    /**
     * True from the moment a drag passes the slop horizontally until UP or CANCEL.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        // Any negative value becomes -1 and anything else becomes 1; for example, -5 gives -1 and
        // 0 gives 1. The rows are rebuilt so their menus are laid out on the new side.
        swipeDirection = direction < 0 ? -1 : 1;
        rebuildRows();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Rebuilding gives every row a menu from the new creator.
        rebuildRows();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops the old wrapper from listening to its adapter before it is replaced.
        if (menuAdapter != null) {
            menuAdapter.release();
        }
        // The old rows are discarded, so no open row survives the change.
        openRow = null;
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /**
     * Forgets the open row and makes the list call getView again, and bind then resets every row
     * to closed.
     */
    private void rebuildRows() {
        openRow = null;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows every gesture before the list does: a horizontal drag past the touch slop on a row
     * with a menu becomes a swipe, and the list and the row's children get a cancel instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unswiped. An open row is closed unless this touch lands on
                // it, and a touch between rows also closes it.
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                touchRow = rowAt((int) downX, (int) downY);
                if (openRow != null && openRow != touchRow) {
                    closeRow(openRow);
                }
                downOpenAmount = touchRow == null ? 0 : touchRow.getOpenAmount();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && touchRow != null && touchRow.getMenuWidth() > 0) {
                    // Vertical movement at least as large as the horizontal wins. For example,
                    // with a slop of 16, dx 5 and dy 20 drops the row for the rest of the gesture.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        touchRow = null; // 纵向滚动，不再侧滑
                    } else if (Math.abs(dx) > touchSlop) {
                        swiping = true;
                        // Keeps parent views from taking over the drag.
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The list receives a CANCEL copy so it ends its own scroll or press
                        // handling. Later events of this gesture are then kept from it by the
                        // returns below.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    // The drag is mapped onto the menu side. With direction 1 and an open amount
                    // of 0, a drag of dx -60 opens 60 pixels, and setOpenAmount clamps the result
                    // to the menu width.
                    touchRow.setOpenAmount(downOpenAmount - (int) dx * swipeDirection);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release a swipe snaps: with a menu 200 wide, an open amount of 101 opens it
                // fully and 100 closes it. The list never sees this UP.
                if (swiping) {
                    swiping = false;
                    // 超过一半则完全打开，否则收回
                    if (touchRow.getOpenAmount() * 2 > touchRow.getMenuWidth()) {
                        openRow(touchRow);
                    } else {
                        closeRow(touchRow);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds the SwipeRow under a point. It returns null off the rows, or when the child there is
     * not a SwipeRow.
     */
    private SwipeRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Child indices count from the first visible row; for example, position 12 with first
        // visible position 10 is child 2.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /**
     * Closes any other open row, then scrolls this one open by the full menu width.
     */
    private void openRow(SwipeRow row) {
        if (openRow != null && openRow != row) {
            closeRow(openRow);
        }
        row.setOpenAmount(row.getMenuWidth());
        openRow = row;
    }

    /**
     * openRow is cleared only when it names this row.
     */
    private void closeRow(SwipeRow row) {
        row.setOpenAmount(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    /**
     * Builds a horizontal menu with one TextView per SwipeMenuItem, in menu order, each showing
     * its icon above its title. index is captured for each item so its click reports its place in
     * the menu.
     */
    private View createMenuView(final SwipeRow row, SwipeMenu menu) {
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setTag(menu);
        for (int i = 0; i < menu.menuItems.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView itemView = new TextView(getContext());
            itemView.setTag(item);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.background);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            itemView.setText(item.title);
            // A titleColor of 0, or a titleSize of 0 or less, keeps the TextView's default.
            if (item.titleColor != 0) {
                itemView.setTextColor(item.titleColor);
            }
            if (item.titleSize > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            // width 是最小宽度，图标或标题更宽时按内容撑开
            itemView.setMinWidth(item.width);
            // A height of 0 or less fills the row height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    item.height > 0 ? item.height : ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position and menu are read at click time, so a recycled row
                    // reports its current item. A listener that returns true keeps the menu open.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
                    if (!keepOpen) {
                        closeRow(row);
                    }
                }
            });
            menuView.addView(itemView, params);
        }
        return menuView;
    }

    /**
     * Wraps the caller's adapter: same items, ids and view types, each row a SwipeRow around the
     * wrapped row view with a fresh menu from the creator.
     */
    private final class MenuAdapter extends SwipeMenuAdapter {
        private final ListAdapter adapter;
        /**
         * Forwards changes in the wrapped adapter so the list refreshes.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Stays registered for the wrapper's whole life, so release must be called before the
            // wrapper is dropped, as setAdapter does.
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled SwipeRow is reused, and its old content view is passed to the wrapped
            // adapter as convertView; a new row passes null.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            // A recycled row is about to show another item closed, so it can no longer be the open
            // row.
            if (row == openRow) {
                openRow = null;
            }
            View content = adapter.getView(position, row.content, parent);
            // A new menu is built on every call. viewType is set before create so the creator can
            // build different menus for different item types.
            SwipeMenu menu = new SwipeMenu(getContext());
            menu.viewType = adapter.getItemViewType(position);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.bind(position, content, menu);
            return row;
        }
    }

    /**
     * One list row: the content fills the row and the menu lies just outside it, on the side the
     * swipe direction opens; scrolling the row by the menu's width shows the menu.
     */
    private final class SwipeRow extends ViewGroup {
        /**
         * Adapter position and menu of the item bound last, read when a menu item is clicked.
         */
        int position;
        SwipeMenu menu;
        View content;
        private View menuView;

        SwipeRow(Context context) {
            super(context);
        }

        /**
         * Child 0 is swapped only when the adapter returned a different view. The menu view is
         * always rebuilt, and the scroll reset closes the row.
         */
        void bind(int position, View newContent, SwipeMenu newMenu) {
            this.position = position;
            this.menu = newMenu;
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            if (menuView != null) {
                removeView(menuView);
            }
            menuView = createMenuView(this, newMenu);
            addView(menuView, 1);
            scrollTo(0, 0);
        }

        /**
         * The measured width, which is 0 before the first measure; dispatchTouchEvent only swipes
         * rows whose width is above 0.
         */
        int getMenuWidth() {
            return menuView.getMeasuredWidth();
        }

        /**
         * Scroll is negative for direction -1, so the absolute value gives the distance.
         */
        int getOpenAmount() {
            return Math.abs(getScrollX());
        }

        void setOpenAmount(int amount) {
            // Clamped to the range 0 to the menu width; for example, 250 with a 200-pixel menu
            // opens 200. The sign of the scroll follows swipeDirection.
            amount = Math.max(0, Math.min(amount, getMenuWidth()));
            scrollTo(swipeDirection * amount, 0);
        }

        /** Lets a parent such as a ViewPager leave a drag that opens or closes the menu to us. */
        @Override
        public boolean canScrollHorizontally(int direction) {
            // Moving one pixel further in the asked direction must stay on the menu side and
            // within the menu width. With direction 1 and the row closed, a request of 1 gives
            // target 1 and true, and a request of -1 gives target -1 and false.
            int target = getScrollX() + (direction > 0 ? 1 : -1);
            return swipeDirection * target >= 0 && Math.abs(target) <= getMenuWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content takes the full width, plus its own fixed height if its layout params
            // give one, otherwise the list's height spec. The menu then takes its natural width at
            // exactly the content's height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams params = content.getLayoutParams();
            int contentHeightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : heightMeasureSpec;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The content fills the row from 0. The menu sits to its right for direction 1 or to
            // its left for -1, off screen until the row scrolls.
            int width = r - l;
            int height = b - t;
            int menuWidth = menuView.getMeasuredWidth();
            content.layout(0, 0, width, height);
            if (swipeDirection > 0) {
                menuView.layout(width, 0, width + menuWidth, height);
            } else {
                menuView.layout(-menuWidth, 0, 0, height);
            }
        }
    }
}
