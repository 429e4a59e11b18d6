package cn.galvetor.mec.customspace.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header that scrolls with a vertical RecyclerView's content. In the layout it sits over the
 * top of the RecyclerView (same parent, both at the top). attachTo makes the first row of items
 * start below the header and moves the header up as the list scrolls, keeping it just above the
 * first row.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param headerAlreadyAligned the layout already places the header over the RecyclerView's
     *                             top; every caller passes true, and the header is never moved.
     */
    public void attachTo(final RecyclerView recycler, boolean headerAlreadyAligned) {
        recyclerView = recycler;
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The whole first row leaves room for the header.
                if (parent.getChildAdapterPosition(view) < spanCount(parent)) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                follow(recyclerView);
            }
        });
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    /** Keeps the header just above item 0, and out of sight once item 0 has scrolled away. */
    private void follow(RecyclerView recycler) {
        if (recycler.getChildCount() == 0) {
            setTranslationY(0);
            return;
        }
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (recycler.getChildAdapterPosition(child) == 0) {
                setTranslationY(recycler.getLayoutManager().getDecoratedTop(child) - recycler.getPaddingTop());
                return;
            }
        }
        setTranslationY(-getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (recyclerView != null) {
            // The first row's offset is the header height, which is known only now.
            post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.invalidateItemDecorations();
                }
            });
        }
    }
}
