/*
 * Builds the swipe menu for an order row: first an item titled "more" on the divider color, then
 * an item whose icon depends on the row's view type. The view type comes from ExpressAdapter,
 * where 1 marks a deleted order, so live rows get a delete icon and deleted rows an undo icon.
 */
package com.dalvelix.express.module.index;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.util.DeviceUtil;

class SwipeMenuCreatorImpl implements SwipeMenuCreator {
    final IndexActivity.PlaceholderFragment fragment;

    SwipeMenuCreatorImpl(IndexActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem editItem = new SwipeMenuItem(fragment.getContext().getApplicationContext());
        editItem.setBackground(new ColorDrawable(fragment.getResources().getColor(R.color.color_line_divider)));
        // Both items are 90 dp wide, converted to pixels for the current screen by
        // DeviceUtil.dpToPx.
        editItem.setWidth(DeviceUtil.dpToPx(90.0F));
        editItem.setTitle(App.getInstance().getString(R.string.txt_more));
        editItem.setTitleSize(18);
        editItem.setTitleColor(Color.WHITE);
        // Items are added in order, so the "more" item comes first and the icon item second.
        menu.addMenuItem(editItem);

        SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.getContext().getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(fragment.getResources().getColor(R.color.color_accent)));
        deleteItem.setWidth(DeviceUtil.dpToPx(90.0F));
        // view type 1 marks a deleted order, which gets an undo icon instead of delete
        deleteItem.setIcon(menu.getViewType() == 1 ? R.drawable.icon_undo_variant : R.drawable.icon_delete);
        menu.addMenuItem(deleteItem);
    }
}
