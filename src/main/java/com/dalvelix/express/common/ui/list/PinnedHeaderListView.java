/*
 * Keeps a header view that is not a child of the list. The list measures and lays it out itself at
 * the list's own width and draws it after the rows in dispatchDraw, so it sits on top. The
 * header's text view must have the id list_header_text. headerVisible decides whether the header
 * is drawn at all.
 */
package com.dalvelix.express.common.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelix.express.R;

/**
 * A list that draws the header of the section at its top over the rows while it scrolls. The
 * adapter, as the scroll listener, names that section through setPinnedHeaderTitle.
 */
public class PinnedHeaderListView extends ListView {

    private View headerView;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // Asks for a layout pass so that onLayout sizes the new header.
        requestLayout();
    }

    /**
     * Shows title in the pinned header, or hides the header when title is null.
     */
    public void setPinnedHeaderTitle(String title) {
        if (headerView == null) {
            return;
        }
        headerVisible = title != null;
        if (headerVisible) {
            ((TextView) headerView.findViewById(R.id.list_header_text)).setText(title);
            // Measured again because the new text may change the header's height.
            layoutHeader();
        }
        invalidate();
    }

    private void layoutHeader() {
        // Before the first layout the width is 0, so sizing waits for onLayout.
        if (getWidth() > 0) {
            // Exactly the list's width and at most its height, laid out at the top-left corner.
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            layoutHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so the header covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
