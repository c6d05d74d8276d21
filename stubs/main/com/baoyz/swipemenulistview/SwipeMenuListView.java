package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Replacement for the swipe-menu list library, which no registry serves, written from this app's
 * calls. Each row of the adapter is shown over a hidden menu made by the creator for the row's
 * view type. Swiping a row in the set direction slides it aside to reveal its menu; tapping an
 * item calls the listener with the row's position and the item's index, and closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Follows a gesture from its down event; once it moves sideways past the touch slop in the set
     * direction, the row's menu opens and the rest of the gesture is taken from the list.
     */
    private boolean isSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (!swiping && -dx * direction > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    View child = getChildAt(downPosition - getFirstVisiblePosition());
                    if (child instanceof MenuRow) {
                        swiping = true;
                        openMenu((MenuRow) child);
                        // The list's own tap and long-press tracking ends here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                return swiping;
            default:
                return swiping;
        }
    }

    private void openMenu(MenuRow row) {
        if (openRow != null && openRow != row) {
            openRow.show(false);
        }
        openRow = row;
        row.show(true);
    }

    /**
     * A row: the adapter's own view over its menu, which stays hidden until a swipe slides the
     * view aside.
     */
    private class MenuRow extends FrameLayout {
        final LinearLayout menuView;
        View content;
        int position;
        SwipeMenu menu;
        int menuWidth;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
        }

        void bind(View content, SwipeMenu menu, int position) {
            this.position = position;
            if (this.content != content || this.menu != menu) {
                removeAllViews();
                this.content = content;
                addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
                addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (this.menu != menu) {
                    this.menu = menu;
                    buildMenu();
                }
            }
            show(this == openRow);
        }

        void show(boolean open) {
            menuView.setVisibility(open ? VISIBLE : GONE);
            // The row jumps open or shut with no animation, unlike the library, which scrolls the
            // menu in and out.
            content.setTranslationX(open ? -direction * menuWidth : 0);
        }

        private void buildMenu() {
            menuView.removeAllViews();
            menuWidth = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.background);
                if (item.icon != 0) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.icon);
                    itemView.addView(icon);
                }
                if (item.title != null) {
                    TextView title = new TextView(getContext());
                    title.setText(item.title);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                    title.setTextColor(item.titleColor);
                    itemView.addView(title);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the listener runs and its return value is
                        // ignored; the library closes the menu only when the listener returns
                        // false.
                        show(false);
                        openRow = null;
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
        }
    }

    /** Wraps the app's adapter so that each row carries the menu of its view type. */
    private class MenuAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final SparseArray<SwipeMenu> menus = new SparseArray<>();

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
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
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            View content = adapter.getView(position, row.content, row);
            row.bind(content, menuFor(adapter.getItemViewType(position)), position);
            return row;
        }

        private SwipeMenu menuFor(int viewType) {
            SwipeMenu menu = menus.get(viewType);
            if (menu == null) {
                menu = new SwipeMenu(viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                menus.put(viewType, menu);
            }
            return menu;
        }
    }
}
