/*
 * Draws notice titles side by side in one line and scrolls them leftward, pausing for three
 * seconds whenever an item boundary crosses the left edge. setAdapter copies the titles from a
 * NoticeAdapter and marks the widths stale. onMeasure then computes each item's width and the
 * total content width. scroll() moves the text by reposting itself on a main-looper Handler, and
 * draw places each item at scrollOffset plus the widths and gaps before it. onTouchEvent maps a
 * tap to an item and reports that item's link. scroll() reads widths, so it needs setAdapter and a
 * measure pass first.
 */
package com.baidu.platformsdk.pay.notice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platformsdk.utils.OrientationUtils;

public class MarqueeTextView
extends View {
    private OnTextClickListener listener;
    private Paint paint;
    /**
     * The gap in pixels between neighbouring items. It is used by measurement, drawing, pause
     * detection and hit-testing alike.
     */
    private int textPadding = 100;
    private boolean measured = false;
    private int viewWidth = 0;
    private float fontHeight;
    /**
     * The horizontal shift of the content; it goes negative as text moves left. It is reset to
     * viewWidth on wrap, so the text re-enters from the right edge.
     */
    private float scrollOffset = 0.0f;
    private float contentWidth = 0.0f;
    private String[] texts;
    private float[] widths;
    private Handler handler;
    private float padding;
    /**
     * -1 is the sentinel for no background fill; draw skips drawColor when it sees it.
     */
    private int backgroundColor = -1;
    private long lastClickTime;
    private NoticeAdapter adapter;

    public MarqueeTextView(Context context) {
        super(context);
        this.init();
    }

    private boolean isItemEnabled(int position) {
        return this.adapter.hasLink(position);
    }

    private void init() {
        // Bound to the main looper, so the scroll steps posted here run on the UI thread whichever
        // thread starts scrolling.
        this.handler = new Handler(this.getContext().getMainLooper());
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setLinearText(true);
        this.setTextSize(OrientationUtils.dpToPx(this.getContext(), 13.0f));
        this.setTextColor(-28087);
        this.initPadding();
    }

    /**
     * Requires texts and widths of equal length, as set up by setAdapter. The total adds each
     * width plus one gap and then removes the trailing gap. For example, widths 200 and 300 with a
     * gap of 100 give 200 + 100 + 300 + 100 − 100 = 600.
     */
    private void measureTexts() {
        this.contentWidth = 0.0f;
        for (int i = 0; i < this.widths.length; ++i) {
            float width;
            this.widths[i] = this.paint.measureText(this.texts[i]);
            MarqueeTextView marqueeTextView = this;
            marqueeTextView.contentWidth = width = marqueeTextView.contentWidth + this.widths[i];
            marqueeTextView.contentWidth = width + (float)this.textPadding;
        }
        this.contentWidth -= (float)this.textPadding;
        this.fontHeight = this.getFontHeight();
        this.measured = true;
    }

    private void resetScroll() {
        this.scrollOffset = 0.0f;
        this.texts = null;
    }

    private void initPadding() {
        // This is the distance moved per step in pixels, scaled by screen density. At density 3.0
        // it is 90 / 66 ≈ 1.36px every 8ms.
        this.padding = this.getContext().getResources().getDisplayMetrics().density * 30.0f / 66.0f;
    }

    public void scroll() {
        MarqueeTextView marqueeTextView;
        if (this.handler == null) {
            return;
        }
        float offset = this.scrollOffset;
        // Together with the check below, a pause triggers when scrollOffset lies in [0, padding),
        // meaning the first item's start reaches the left edge during this step.
        float stepEnd = - offset + this.padding;
        // pause when the start of an item reaches the left edge within this step
        boolean pause = 0.0f < stepEnd && 0.0f >= - offset;
        if (!pause) {
            float position = 0.0f;
            for (int i = 0; i < this.widths.length; ++i) {
                position += this.widths[i];
                if (i != this.widths.length - 1) {
                    position += (float)this.textPadding;
                }
                // position is the content x where the next item starts (or, for the last item,
                // where the content ends). A pause triggers when that point falls in
                // [-scrollOffset, -scrollOffset + padding). For example, with widths 200 and 300,
                // a gap of 100 and a padding of 1.36, item 1 starts at 300, so the scroll pauses
                // when -scrollOffset is in (298.64, 300].
                if (position >= - this.scrollOffset + this.padding || position < - this.scrollOffset) continue;
                pause = true;
                break;
            }
        }
        if (pause) {
            this.postInvalidate();
            marqueeTextView = this;
            // The offset still advances while pausing, which moves the boundary out of the
            // detection window, so the call after the 3000ms delay does not pause again.
            marqueeTextView.scrollOffset -= this.padding;
             this.handler.postDelayed(new Runnable() {

                 @Override
                 public void run() {
                     scroll();
                 }
             }, 3000L);
            return;
        }
        marqueeTextView = this;
        marqueeTextView.scrollOffset -= this.padding;
        // Once the whole content has passed the left edge, the text restarts from the right side
        // of the view.
        if (- this.scrollOffset > this.contentWidth) {
            this.scrollOffset = this.viewWidth;
        }
        this.postInvalidate();
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MarqueeTextView.this.scroll();
            }
        }, 8L);
    }

    public void stopScroll() {
        this.scrollOffset = 0.0f;
        this.postInvalidate();
        this.handler.removeMessages(0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int color = this.backgroundColor;
        if (color != -1) {
            canvas.drawColor(color);
        }
        if (this.texts == null) {
            return;
        }
        for (int i = 0; i < this.texts.length; ++i) {
            float x = this.scrollOffset;
            for (int j = 0; j < i; ++j) {
                x += this.widths[j];
            }
            Paint paint = new Paint();
            paint.set(this.paint);
            canvas.drawText(this.texts[i], x, this.fontHeight * 1.1f, paint);
            canvas.translate(this.textPadding, 0.0f);
        }
    }

    /**
     * ascent is negative, so descent − ascent is the full line height, rounded up. For example,
     * ascent −30.2 and descent 7.9 give ceil(38.1) = 39.
     */
    public float getFontHeight() {
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        return (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.measured) {
            this.viewWidth = OrientationUtils.getOrientation(this.getContext()) == 0 ? OrientationUtils.getScreenWidth(this.getContext()) - OrientationUtils.dpToPx(this.getContext(), 55.0f) : OrientationUtils.getScreenWidth(this.getContext()) - OrientationUtils.dpToPx(this.getContext(), 200.0f);
            this.measureTexts();
        }
        int width = this.viewWidth;
        if (width <= (int)this.contentWidth) {
            width = (int)this.contentWidth;
        }
        this.setMeasuredDimension(width, (int)((float)this.fontHeight * 1.5f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Acts only on action 1 (ACTION_UP) and at most once per 1000ms. The tap is converted to
        // content x = x − scrollOffset, and the first item whose end, including its trailing gap,
        // lies beyond it is chosen. For example, with widths 200 and 300, a gap of 100, an offset
        // of −150 and a tap at x=100, the content x is 250, which is below 300, so item 0 is
        // reported.
        if (motionEvent.getAction() == 1 && System.currentTimeMillis() - this.lastClickTime > 1000L) {
            this.lastClickTime = System.currentTimeMillis();
            float position = 0.0f;
            for (int i = 0; i < this.widths.length; ++i) {
                position += this.widths[i];
                if (i != this.widths.length - 1) {
                    position += (float)this.textPadding;
                }
                if (position > motionEvent.getX() - this.scrollOffset) {
                    if (this.listener != null && this.isItemEnabled(i)) {
                        this.listener.onTextClick(i, this.adapter.getLink(i));
                    }
                    return true;
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the gesture through to its
        // ACTION_UP.
        return true;
    }

    /**
     * A null or empty adapter clears the texts, so draw paints nothing, and stops scrolling.
     * Otherwise the titles are copied and measured is set to false, so the next onMeasure
     * recomputes the widths.
     */
    public void setAdapter(NoticeAdapter noticeAdapter) {
        if (noticeAdapter != null && noticeAdapter.getCount() != 0) {
            this.adapter = noticeAdapter;
            String[] items = new String[noticeAdapter.getCount()];
            for (int i = 0; i < this.adapter.getCount(); ++i) {
                items[i] = this.adapter.getTitle(i);
            }
            this.texts = new String[items.length];
            System.arraycopy(items, 0, this.texts, 0, items.length);
            this.widths = new float[this.texts.length];
            this.measured = false;
            return;
        }
        this.resetScroll();
        this.stopScroll();
    }

    public void setDrawBackGround(int color) {
        this.backgroundColor = color;
    }

    public void setOnClickTextCallback(OnTextClickListener onTextClickListener) {
        this.listener = onTextClickListener;
    }

    public void setTextColor(int color) {
        this.paint.setColor(color);
    }

    public void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    public void setTextSize(int size) {
        this.paint.setTextSize((float)size);
    }

    protected void setUnderLine(Paint paint) {
        paint.setFlags(8);
    }

    public interface OnTextClickListener {
        public void onTextClick(int position, String value);
    }

}
