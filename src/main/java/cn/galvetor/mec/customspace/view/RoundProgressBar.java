package cn.galvetor.mec.customspace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring with its progress arc drawn clockwise from the top, and optionally the
 * percentage in the middle. Progress runs from 0 to 100.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor = 0xFFD1D1D1;         //圆环的颜色
    private int roundProgressColor = 0xFF4CAF50; //圆环进度的颜色
    private float roundWidth;                    //圆环的宽度(px)
    private boolean textIsDisplayable = true;    //是否显示中间的百分比
    private volatile int progress;               //当前进度

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        roundWidth = 4 * density;
        paint.setTextSize(12 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        // 外层圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        // 进度圆弧, from 12 o'clock clockwise
        paint.setColor(roundProgressColor);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        // 百分比文字; nothing is written at 0
        if (textIsDisplayable && progress != 0) {
            String text = progress * 100 / MAX + "%";
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawText(text, centreX - paint.measureText(text) / 2,
                    centreY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Kept within 0..100. Callers also set it from worker threads (FingerPrintUtils), so the
     * redraw goes through postInvalidate.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
        postInvalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
        postInvalidate();
    }

    /** Ring width in pixels. */
    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        postInvalidate();
    }
}
