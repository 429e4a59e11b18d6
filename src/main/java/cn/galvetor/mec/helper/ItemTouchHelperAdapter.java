/*
 * Contract through which a list adapter applies drag moves and swipe dismissals.
 */
package cn.galvetor.mec.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
