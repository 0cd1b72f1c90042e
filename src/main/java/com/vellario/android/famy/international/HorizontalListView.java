package com.vellario.android.famy.international;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its rows out side by side and scrolls sideways (member and location bars of
 * the map screens). Only the rows in view exist; rows scrolled out are handed back to the adapter
 * as convert views. A tap on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final LinkedList<View> recycledViews = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	// adapter position of the first child, and its left edge at the current scroll position
	private int firstPosition = 0;
	/**
	 * displayOffset and the child left edges are in the coordinates of currentX, the scroll
	 * position of the last layout. nextX is the scroll position the next layout moves to.
	 */
	private int displayOffset = 0;
	private int currentX = 0;
	private int nextX = 0;
	/**
	 * Stays MAX_VALUE until the last adapter row has been built, so scrolling right has no limit
	 * before then.
	 */
	private int maxX = Integer.MAX_VALUE;
	private boolean dataChanged = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only flagged here; onLayout rebuilds the rows from position 0 and keeps the scroll
			// position.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this drops the scroll position.
			resetList();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling at touch-down. Returning true lets the detector see the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which scrolls the content
				// further right.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the scroll position grows opposite to the finger.
				// The fling is bounded to 0..maxX.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are consecutive adapter positions starting at firstPosition.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		resetList();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	// Scrolls the row to the left edge when it is in view; the first row can always be reached.
	@Override
	public void setSelection(int position) {
		int index = position - firstPosition;
		if (index >= 0 && index < getChildCount()) {
			// getLeft is relative to the current scroll, so adding currentX gives the row's
			// absolute scroll position.
			nextX = currentX + getChildAt(index).getLeft();
			requestLayout();
		} else if (position == 0) {
			nextX = 0;
			requestLayout();
		}
	}

	private void resetList() {
		removeAllViewsInLayout();
		recycledViews.clear();
		firstPosition = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height the list is as high as its first row.
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// Before the first layout a row is built only to measure it. It goes back to the pool
			// below, so the next layout reuses it.
			View child = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, recycledViews.poll(), this);
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			// UNSPECIFIED lets the row report its natural height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			if (getChildCount() == 0) recycledViews.offer(child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void addAndMeasureChild(View child, int viewIndex) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewIndex, params, true);
		// A row without a fixed width is measured at its natural width.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Uses the laid-out height, so rows measured before the first layout get 0 here.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) return;

		if (dataChanged) {
			// The rows are built again from the first one, keeping the scroll position.
			int oldX = currentX;
			// resetList also clears maxX and any fling. Restoring nextX afterwards makes fillList
			// build rows from position 0 up to the old position.
			resetList();
			nextX = oldX;
			dataChanged = false;
		}

		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Clamping ends a fling that runs past either end.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// dx < 0 when scrolling right. fillList computes maxX from currentX, so currentX must be
		// updated only after the three steps.
		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;

		if (!scroller.isFinished()) {
			// While a fling runs, layout is posted again on every pass.
			post(layoutRunnable);
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// Rows whose right edge would be at or left of 0 after the shift are recycled.
		// displayOffset moves by their width, so it stays the left edge of the new first child.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycledViews.offer(child);
			removeViewInLayout(child);
			firstPosition++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// Rows removed on the right leave firstPosition unchanged.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillList(int dx) {
		int rightEdge = displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			rightEdge += getChildAt(i).getMeasuredWidth();
		}
		// rightEdge is in pre-shift coordinates, hence + dx.
		while (rightEdge + dx < getWidth() && firstPosition + getChildCount() < adapter.getCount()) {
			int position = firstPosition + getChildCount();
			View child = adapter.getView(position, recycledViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (position == adapter.getCount() - 1) {
				// The scroll position at which the last row's right edge meets the view's right
				// edge, e.g. width 300 and 5 rows of 100 from currentX 0 gives 500 - 300 = 200.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
		}

		int leftEdge = displayOffset;
		// Rows are added in front while the first left edge would still be inside the view.
		while (leftEdge + dx > 0 && firstPosition > 0) {
			firstPosition--;
			View child = adapter.getView(firstPosition, recycledViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() == 0) return;
		// The shift is applied only now because removal and filling both work in pre-shift
		// coordinates.
		displayOffset += dx;
		int left = displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			// Rows are placed edge to edge from displayOffset. Only top padding is applied.
			child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child consumed, so scrolling and taps work
		// over clickable rows.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
