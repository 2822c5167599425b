package com.cy.xiaoyouquan.page.common.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a text, or a download's progress as text and a filled part.
 */
public class AnimDownloadProgressButton extends Button {
    /**
     * A quarter-opaque black over the background: a darker shade of whatever colour it has.
     */
    private final Paint progressPaint = new Paint();
    private int state;
    private int progress;

    {
        progressPaint.setColor(0x40000000);
    }

    public AnimDownloadProgressButton(Context context) {
        super(context);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * Shows "text percent%" and fills percent of the button's width.
     */
    public void setProgressText(String text, int percent) {
        progress = percent;
        setText(text + " " + percent + "%");
        invalidate();
    }

    /**
     * 0 shows text, 1 download progress, 2 installing.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setProgressBtnBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state != 0 && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
