/*
 * Reserves a one-pixel strip under each row except the last adapter item, and paints that strip
 * light grey across the list's padded width. getItemOffsets and onDraw both call hasDivider, so
 * the space reserved and the strip drawn agree for every row. The rule reads state.getItemCount(),
 * so when a row becomes the last one it loses its divider at the next layout.
 */
package com.torratro.sensordata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1px divider line below every row of a RecyclerView except the last one.
 */
public class HideLastDecorator extends RecyclerView.ItemDecoration {

	private static final int DIVIDER_HEIGHT = 1;
	private final Paint paint;

	public HideLastDecorator() {
		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
	}

	// True when the row at this adapter position gets a divider below it.
	private boolean hasDivider(int position, RecyclerView.State state) {
		// A view being removed or not yet bound has NO_POSITION and gets no divider. With 3 items,
		// positions 0 and 1 get dividers and position 2 does not; with 0 or 1 items no row gets
		// one.
		return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (hasDivider(parent.getChildAdapterPosition(view), state)) {
			outRect.set(0, 0, 0, DIVIDER_HEIGHT);
		} else {
			// outRect is handed in by the layout, so it is emptied here to keep the last row from
			// taking extra space.
			outRect.setEmpty();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!hasDivider(parent.getChildAdapterPosition(child), state)) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding translationY lets the line follow a row while it is animating rather than
			// staying at its laid-out bottom.
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
		}
	}
}
