/*
 * Draws a rounded track, a fill and a thumb as wide as the view is tall, and moves the thumb with
 * the finger. A drag starts only on a touch left of the thumb's right edge. On lifting, a thumb at
 * 90% or more of the travel snaps to the end and the listeners are called; otherwise it returns to
 * the start. After confirming, touches are ignored until reset().
 */
package com.priratro.delivery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide-to-confirm: the thumb dragged to the right end confirms; let go before it, it springs back.
 */
public class SlideView extends View {

    public interface OnSlideListener {
        void onSlideComplete();
    }

    private static final String HINT = "向右滑动接单";
    /**
     * Listeners are called through a copy, so one may add another during the call without a
     * ConcurrentModificationException.
     */
    private final List<OnSlideListener> listeners = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private boolean dragging;
    private boolean confirmed;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#A5D6A7"));
        thumbPaint.setColor(Color.parseColor("#2E7D32"));
        textPaint.setColor(Color.parseColor("#424242"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp in pixels; scaledDensity follows the font size setting, so 2.0 gives 28 px.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void addSlideListener(OnSlideListener listener) {
        listeners.add(listener);
    }

    /** Brings the thumb back to the start, ready for another slide. */
    public void reset() {
        offset = 0;
        dragging = false;
        confirmed = false;
        invalidate();
    }

    private float maxOffset() {
        // The thumb is as wide as the view is tall: a 600 x 100 view gives 500 of travel, and a
        // view no wider than it is tall gives 0 and can never confirm.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (confirmed || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() <= offset + getHeight();
                // Returning false on a down elsewhere means the rest of that gesture is not
                // delivered here.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the thumb on the finger and clamps it: with height 100 and travel
                    // 500, x = 320 gives 270 and x = 700 gives 500.
                    offset = Math.max(0, Math.min(maxOffset(), event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL counts like UP, so a cancelled drag past 90% still confirms; with travel
                // 500, an offset of 450 or more confirms.
                if (dragging && maxOffset() > 0 && offset >= maxOffset() * 0.9f) {
                    offset = maxOffset();
                    confirmed = true;
                    for (OnSlideListener listener : new ArrayList<>(listeners)) {
                        listener.onSlideComplete();
                    }
                } else {
                    offset = 0;
                }
                dragging = false;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float r = h / 2;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), r, r, trackPaint);
        canvas.drawRoundRect(new RectF(0, 0, offset + h, h), r, r, progressPaint);
        // Centres the text vertically: with ascent -30 and descent 8, the baseline sits 11 px
        // below the middle.
        canvas.drawText(HINT, getWidth() / 2f, r - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // Drawn last so the thumb covers the hint as it passes.
        canvas.drawRoundRect(new RectF(offset, 0, offset + h, h), r, r, thumbPaint);
    }
}
