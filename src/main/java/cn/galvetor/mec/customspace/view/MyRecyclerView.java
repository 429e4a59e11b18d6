package cn.galvetor.mec.customspace.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The horizontal category strip of SixCategoryActivitys. The screen sets the layout manager,
 * spacing and the scroll-driven scaling itself, so the plain RecyclerView behaviour is all it
 * needs.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
