package com.dalvelix.express.module.index;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.util.DeviceUtil;

/**
 * Builds two swipe actions per row. One is backed by the divider color and carries text; the other
 * is backed by the accent color, and its icon depends on the row's view type.
 */
class SwipeMenuCreatorImpl implements com.baoyz.swipemenulistview.e {
    final IndexActivity.PlaceholderFragment fragment;

    SwipeMenuCreatorImpl(IndexActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.baoyz.swipemenulistview.c menu) {
        // Built on the application context rather than the fragment's activity.
        com.baoyz.swipemenulistview.f editItem = new com.baoyz.swipemenulistview.f(fragment.getContext().getApplicationContext());
        editItem.b(new ColorDrawable(fragment.getResources().getColor(R.color.color_line_divider)));
        editItem.g(DeviceUtil.dpToPx(90.0F));
        editItem.a(App.getInstance().getString(R.string.txt_more));
        editItem.b(18);
        editItem.c(Color.WHITE);
        menu.a(editItem);

        com.baoyz.swipemenulistview.f deleteItem = new com.baoyz.swipemenulistview.f(fragment.getContext().getApplicationContext());
        deleteItem.b(new ColorDrawable(fragment.getResources().getColor(R.color.color_accent)));
        deleteItem.g(DeviceUtil.dpToPx(90.0F));
        // view type 1 marks a deleted order, which gets an undo icon instead of delete
        deleteItem.e(menu.c() != 0 && menu.c() == 1 ? R.drawable.icon_undo_variant : R.drawable.icon_delete);
        menu.a(deleteItem);
    }
}
