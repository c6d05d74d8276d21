/*
 * Draws 27 labels in equal-height slots and maps a touch's y to a slot index. Each change of slot
 * during one gesture is reported to the listener. selected remembers the last reported slot, so
 * sliding within one slot reports it only once, and lifting the finger resets it.
 */
package com.dalvelix.express.common.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvelix.express.R;
import com.dalvelix.express.common.constant.AppConstants;

/**
 * The vertical letter strip beside a company list: the favourites mark, then A to Z. Touching or
 * sliding over a letter names it to the listener.
 */
public class LetterView extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    /**
     * This order is both the drawing order and the index that a touch position maps to.
     */
    private static final String[] LETTERS = {AppConstants.HEART_SYMBOL, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    private int selected = -1;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.secondary_text));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slot; with a height of 540 each slot is 20 pixels and the text
        // size is 16, unless 80% of the width is smaller.
        float slot = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(slot * 0.8F, getWidth() * 0.8F));
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits a fifth of a slot above the slot's bottom, so with 20-pixel slots
            // the first label's baseline is at 16.
            canvas.drawText(LETTERS[i], getWidth() / 2F, slot * (i + 1) - slot * 0.2F, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Scales y to a slot: at y 250 in a 540-pixel view, 250 / 540 * 27 is 12.5, which
            // truncates to 12, the letter L.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Clamps slides above or below the view to the first or last label.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (index != selected) {
                selected = index;
                if (listener != null) {
                    listener.onLetterSelected(LETTERS[index]);
                }
            }
        } else {
            // Reset on lift or cancel, so touching the same letter again reports it again.
            selected = -1;
        }
        // Consuming every event keeps the move events coming for the rest of the gesture.
        return true;
    }
}
