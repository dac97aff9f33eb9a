/*
 * Keeps one header view drawn over the list's top edge, and the adapter decides for each position
 * whether it is hidden, pinned or being pushed up. The header is measured and laid out by hand but
 * never added as a child. dispatchDraw paints it after the rows, so it covers them. Each layout
 * pass recomputes its state from the first visible position.
 */
package main.box.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

// 顶部固定显示当前分区标题的ListView
public class BCHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		// 0 不显示, 1 显示在顶部, 2 被下一分区推上去
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public BCHeaderListView(Context context) {
		super(context);
	}

	public BCHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must also implement PinnedHeaderAdapter, or this cast throws
		// ClassCastException.
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Every layout resets the header to the top, and controlPinnedHeader then moves it if
			// the state calls for that.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	public void controlPinnedHeader(int position) {
		if (mHeaderView == null || mAdapter == null)
			return;
		// States other than 0, 1 and 2 leave the header's visibility and position as they were.
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			mHeaderViewVisible = false;
			break;
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0)
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			mHeaderViewVisible = true;
			break;
		case 2:
			// 分区最后一行的底边把标题往上推
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = 255;
			// Example: with a 40 px header and the first row's bottom at 30 px, y = -10 and alpha
			// = 255 * 30 / 40 = 191, so the header slides up 10 px and fades. Once that bottom is
			// at 40 px or more, the header stays at 0 and fully opaque.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y)
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
	}
}
