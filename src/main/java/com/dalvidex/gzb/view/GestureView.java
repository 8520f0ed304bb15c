/*
 * Draws a three by three grid of circles and records the cells a finger passes through as a
 * pattern. Touch events feed each point to hit, which maps it to a cell, and to add, which appends
 * the cell, fills in a skipped middle one and tells the listener. The pattern, the in-progress
 * flag and the last touch point are shared with onDraw, which draws the line through the chosen
 * centres and on to the finger, then rings every cell and dots the selected ones. A gesture runs
 * down, moves, then up or cancel.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码
 */
public class GestureView extends View {

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * There is one shared Cell per grid slot, built once; Cell does not override equals, so
	 * pattern.contains works by identity and every Cell must come from of.
	 */
	public static class Cell {
		private static final Cell[][] cells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					cells[i][j] = new Cell(i, j);
		}

		public final int row;
		public final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * row and column must each be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return cells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private OnPatternListener listener;
	/**
	 * True from a down until up or cancel; moves and ups arriving without it are ignored.
	 */
	private boolean inProgress = false;
	private float touchX, touchY;

	public GestureView(Context context) {
		this(context, null);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paintCircle.setStyle(Paint.Style.STROKE);
		paintCircle.setStrokeWidth(2 * density);
		paintCircle.setColor(Color.parseColor("#999999"));
		paintSelected.setStyle(Paint.Style.STROKE);
		paintSelected.setStrokeWidth(2 * density);
		paintSelected.setColor(Color.parseColor("#1e9ff8"));
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(3 * density);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setColor(Color.parseColor("#1e9ff8"));
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		pattern.clear();
		inProgress = false;
		invalidate();
		if (listener != null) listener.onPatternCleared();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Height follows width so the grid can be square: width 300 under AT_MOST 500 gives 300 by
		// 300, while an EXACTLY height is kept as given.
		if (mode == MeasureSpec.AT_MOST) h = Math.min(w, h);
		else if (mode == MeasureSpec.UNSPECIFIED) h = w;
		setMeasuredDimension(w, h);
	}

	private float side() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		// The grid is centred in the spare space: a 400 by 300 view has side 100 and left margin
		// (400 - 300) / 2 = 50, so column 0 is centred at x 100 and column 2 at x 300.
		return (getWidth() - side() * 3) / 2 + side() * (column + 0.5f);
	}

	private float centerY(int row) {
		return (getHeight() - side() * 3) / 2 + side() * (row + 0.5f);
	}

	private float radius() {
		// Circles span 60% of a cell, so points in the gaps between them hit no cell.
		return side() * 0.3f;
	}

	/**
	 * Returns the cell whose circle holds the point, edge included, or null for a point between
	 * circles.
	 */
	private Cell hit(float x, float y) {
		float r = radius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j), dy = y - centerY(i);
				if (dx * dx + dy * dy <= r * r) return Cell.of(i, j);
			}
		}
		return null;
	}

	private void add(Cell cell) {
		// A null hit or an already chosen cell adds nothing, so crossing a cell again keeps its
		// first place.
		if (cell == null || pattern.contains(cell)) return;
		if (!pattern.isEmpty()) {
			// a cell passed over on a straight line is taken too
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			// From (0,0) to (2,2) this adds (1,1) first, and from (0,0) to (0,2) it adds (0,1).
			// Both differences can't be zero, since the new cell differs from the last, and -2 % 2
			// is 0 in Java, so backward jumps count too.
			if (dr % 2 == 0 && dc % 2 == 0) {
				Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
				if (!pattern.contains(middle)) {
					pattern.add(middle);
					// The listener gets its own copy, so later changes to the pattern don't reach
					// what it kept.
					if (listener != null) listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
				}
			}
		}
		pattern.add(cell);
		if (listener != null) listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the drag as a scroll.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			pattern.clear();
			inProgress = true;
			if (listener != null) listener.onPatternStart();
			add(hit(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			if (!inProgress) return true;
			// Points batched into one move are checked in order, so a quick swipe does not skip
			// the cells it crossed.
			for (int i = 0; i < event.getHistorySize(); i++) {
				add(hit(event.getHistoricalX(i), event.getHistoricalY(i)));
			}
			add(hit(touchX, touchY));
			break;
		case MotionEvent.ACTION_UP:
			if (!inProgress) return true;
			add(hit(touchX, touchY));
			inProgress = false;
			if (listener != null) {
				// An up that chose nothing reports cleared rather than detected.
				if (pattern.isEmpty()) listener.onPatternCleared();
				else listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			pattern.clear();
			if (listener != null) listener.onPatternCleared();
			break;
		default:
			return true;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		path.reset();
		for (int i = 0; i < pattern.size(); i++) {
			Cell c = pattern.get(i);
			if (i == 0) path.moveTo(centerX(c.column), centerY(c.row));
			else path.lineTo(centerX(c.column), centerY(c.row));
		}
		// While drawing, the line runs on from the last chosen centre to the finger.
		if (inProgress && !pattern.isEmpty()) path.lineTo(touchX, touchY);
		canvas.drawPath(path, paintLine);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float x = centerX(j), y = centerY(i);
				if (pattern.contains(Cell.of(i, j))) {
					canvas.drawCircle(x, y, r, paintSelected);
					// The shared paint switches to fill for the centre dot, then back to stroke so
					// the next ring is an outline.
					paintSelected.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, y, r / 3, paintSelected);
					paintSelected.setStyle(Paint.Style.STROKE);
				} else {
					canvas.drawCircle(x, y, r, paintCircle);
				}
			}
		}
	}
}
