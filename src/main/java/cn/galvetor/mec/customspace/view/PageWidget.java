package cn.galvetor.mec.customspace.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 翻页控件: shows the story's pages one at a time. Dragging left turns to the next page, dragging
 * right back to the previous one; the page under the finger slides with it.
 * It tells the screen through the "NEW_LIFEFORM" broadcast (extras "msgContent" and
 * "currentPosition", the zero-based page):
 * - "Miss" once a drag passes the touch slop (the page video is hidden while turning);
 * - "unMiss" on release, with the page now shown (the next, the previous, or the same one when
 *   dragging right on the first page);
 * - "theEnd" on release of a left drag on the last page (the page stays).
 * A tap without a drag sends nothing.
 */
public class PageWidget extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final int touchSlop;
    private PageWidgetAdapter adapter;
    private int current;    //当前页
    private int downX;      //按下的x
    private int dx;         //拖动的距离, < 0 向左(下一页)
    private boolean turning;//正在翻页, "Miss" sent

    public PageWidget(Context context) {
        this(context, null);
    }

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PageWidgetAdapter adapter) {
        this.adapter = adapter;
        adapter.setPage(this);
        current = 0;
        invalidate();
    }

    public void pageActionDown(int x) {
        downX = x;
        dx = 0;
        turning = false;
    }

    public void pageActionMove(int x, int y) {
        dx = x - downX;
        if (!turning && Math.abs(dx) > touchSlop) {
            turning = true;
            send("Miss");
        }
        invalidate();
    }

    public void pageActionUp() {
        if (turning) {
            if (dx < 0) {
                if (current + 1 < adapter.getCount()) {
                    current++;
                    send("unMiss");
                } else {
                    send("theEnd");
                }
            } else {
                if (current > 0) {
                    current--;
                }
                send("unMiss");
            }
        }
        turning = false;
        dx = 0;
        invalidate();
    }

    private void send(String msg) {
        Intent intent = new Intent("NEW_LIFEFORM");
        intent.putExtra("msgContent", msg);
        intent.putExtra("currentPosition", current);
        getContext().sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pageActionDown((int) event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                pageActionMove((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pageActionUp();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int w = getWidth();
        if (turning && dx < 0) {
            // the next page lies under the current one, which slides off to the left
            drawPage(canvas, current + 1, 0);
            drawPage(canvas, current, dx);
        } else if (turning) {
            // the previous page slides in from the left over the current one
            drawPage(canvas, current, 0);
            drawPage(canvas, current - 1, dx - w);
        } else {
            drawPage(canvas, current, 0);
        }
    }

    private void drawPage(Canvas canvas, int position, int left) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        dst.set(left, 0, left + getWidth(), getHeight());
        paint.setColor(Color.WHITE);
        canvas.drawRect(dst, paint);
        Bitmap bitmap = adapter.getBitmap(position);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }
}
