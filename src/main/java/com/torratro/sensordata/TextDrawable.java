package com.torratro.sensordata;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A filled circle or rectangle in one colour with a white letter or an icon centred on it, used
 * as the image of list rows. Made through builder().
 */
public class TextDrawable extends Drawable {

	// Size used when the view asks for one (wrap_content); otherwise the drawable fills its bounds.
	private static final int SIZE_DP = 40;

	private final Paint shapePaint;
	private final Paint textPaint;
	private final String text;
	private final Drawable icon;
	private final boolean round;

	private TextDrawable(String text, Drawable icon, int color, boolean round) {
		this.text = text;
		// mutate so alpha changes here leave other copies of the same resource alone
		this.icon = icon == null ? null : icon.mutate();
		this.round = round;

		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setStyle(Paint.Style.FILL);
		shapePaint.setColor(color);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		public TextDrawable buildRound(String text, int color) {
			return new TextDrawable(text, null, color, true);
		}

		public TextDrawable buildRound(Drawable icon, int color) {
			return new TextDrawable(null, icon, color, true);
		}

		public TextDrawable buildRect(String text, int color) {
			return new TextDrawable(text, null, color, false);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		int size = Math.min(r.width(), r.height());
		if (size <= 0) {
			return;
		}
		float cx = r.exactCenterX();
		float cy = r.exactCenterY();

		if (round) {
			canvas.drawCircle(cx, cy, size / 2f, shapePaint);
		} else {
			canvas.drawRect(r, shapePaint);
		}

		if (text != null) {
			textPaint.setTextSize(size / 2f);
			// Centre vertically on the text's ascent/descent
			float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, cx, y, textPaint);
		} else if (icon != null) {
			// The icon takes 60% of the shape, keeping its own aspect ratio
			int w = icon.getIntrinsicWidth();
			int h = icon.getIntrinsicHeight();
			float box = size * 0.6f;
			float scale = (w > 0 && h > 0) ? box / Math.max(w, h) : 1f;
			int iw = (w > 0 && h > 0) ? Math.round(w * scale) : Math.round(box);
			int ih = (w > 0 && h > 0) ? Math.round(h * scale) : Math.round(box);
			int left = Math.round(cx - iw / 2f);
			int top = Math.round(cy - ih / 2f);
			icon.setBounds(left, top, left + iw, top + ih);
			icon.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return Math.round(SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	public int getIntrinsicHeight() {
		return getIntrinsicWidth();
	}

	@Override
	public void setAlpha(int alpha) {
		shapePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		if (icon != null) {
			icon.setAlpha(alpha);
		}
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		shapePaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
