/*
 * Callbacks for a swipeable list: rows starting to open or close, opened or closed, moved, front
 * or back view clicked, rows dismissed, list changed, and a per-position swipe mode query.
 */
package com.landevik.rudder.view;

public interface SwipeListViewListener {

    public void onOpened(int position, boolean toRight);

    public void onClosed(int position, boolean fromRight);

    public void onListChanged();

    public void onMove(int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onDismiss(int[] reverseSortedPositions);

    public int onChangeSwipeMode(int position);
}
