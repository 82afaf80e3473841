// A small stand-in for MPAndroidChart's LineChart (same name and package), written for this project
// from the calls the app makes; it has only the members the app calls. No touch, drag, zoom or
// highlight: those setters do nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A view that draws its LineData's series as polylines in their colours, over the data's x/y range
 * (or an x window of at most setVisibleXRangeMaximum units, starting at the x given to moveViewTo),
 * with five labels per enabled axis, the legend under the plot and the description text.
 */
public class LineChart extends View {
	private static final int LABELS = 5;

	private LineData data;
	private Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private String noDataText = "No chart data available.";
	private float visibleXRangeMaximum;
	private float viewX = Float.NaN;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
		if (data != null) data.notifyDataChanged();
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public LineData getLineData() {
		return data;
	}

	/** Recomputes the data's bounds and redraws. */
	public void notifyDataSetChanged() {
		if (data != null) data.notifyDataChanged();
		invalidate();
	}

	public void setDescription(Description description) {
		this.description = (description != null) ? description : new Description();
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Text shown while the chart has no data. */
	public void setNoDataText(String text) {
		this.noDataText = (text != null) ? text : "";
		invalidate();
	}

	/** At most this many x units are shown at once (0 or less: all). */
	public void setVisibleXRangeMaximum(float range) {
		this.visibleXRangeMaximum = range;
		invalidate();
	}

	/** The shown x window starts at xValue, kept inside the data's x range; y and axis are not used. */
	public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
		this.viewX = xValue;
		invalidate();
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dp = getResources().getDisplayMetrics().density;
		float pad = 4 * dp;
		paint.setTextSize(10 * dp);
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textH = fm.descent - fm.ascent;

		if (data == null) {
			if (!noDataText.isEmpty()) {
				paint.setColor(Color.DKGRAY);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}

		// The ranges shown: y over all entries with a 5% margin, x over the (windowed) data.
		float xMin = data.getXMin(), xMax = data.getXMax();
		if (visibleXRangeMaximum > 0 && xMax - xMin > visibleXRangeMaximum) {
			float start = Float.isNaN(viewX) ? xMin : viewX;
			xMin = Math.max(xMin, Math.min(start, xMax - visibleXRangeMaximum));
			xMax = xMin + visibleXRangeMaximum;
		}
		if (xMax <= xMin) {
			xMin -= 1;
			xMax += 1;
		}
		float yMin = data.getYMin(), yMax = data.getYMax();
		if (yMax <= yMin) {
			yMin -= 1;
			yMax += 1;
		} else {
			float margin = (yMax - yMin) * 0.05f;
			yMin -= margin;
			yMax += margin;
		}

		// The plot area: the space left after the legend, the axis labels and a small padding.
		float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad;
		bottom -= drawLegend(canvas, left, right, bottom, dp, false) + legend.getYOffset() * dp;
		String[] yLabels = new String[LABELS];
		float yLabelW = 0;
		for (int i = 0; i < LABELS; i++) {
			yLabels[i] = axisLeft.getValueFormatter().getFormattedValue(yMin + (yMax - yMin) * i / (LABELS - 1));
			yLabelW = Math.max(yLabelW, paint.measureText(yLabels[i]));
		}
		boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
		boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
		if (leftLabels) left += yLabelW + pad;
		if (rightLabels) right -= yLabelW + pad;
		boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
		boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (xLabels && xBottom) bottom -= textH + pad;
		if (xLabels && !xBottom) top += textH + pad;
		if (right <= left || bottom <= top) return;

		float xScale = (right - left) / (xMax - xMin);
		float yScale = (bottom - top) / (yMax - yMin);

		// Grid lines, axis lines and labels.
		paint.setStrokeWidth(dp);
		for (int i = 0; i < LABELS; i++) {
			float y = bottom - (bottom - top) * i / (LABELS - 1);
			float x = left + (right - left) * i / (LABELS - 1);
			paint.setColor(Color.LTGRAY);
			if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled())
				canvas.drawLine(left, y, right, y, paint);
			if (xAxis.isDrawGridLinesEnabled())
				canvas.drawLine(x, top, x, bottom, paint);
			float yText = y - (fm.ascent + fm.descent) / 2;
			if (leftLabels) {
				paint.setColor(axisLeft.getTextColor());
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(yLabels[i], left - pad, yText, paint);
			}
			if (rightLabels) {
				paint.setColor(axisRight.getTextColor());
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(yLabels[i], right + pad, yText, paint);
			}
			if (xLabels) {
				String label = xAxis.getValueFormatter().getFormattedValue(xMin + (xMax - xMin) * i / (LABELS - 1));
				float half = paint.measureText(label) / 2;
				float cx = x;
				if (xAxis.isAvoidFirstLastClippingEnabled())
					cx = Math.max(left + half, Math.min(right - half, x));
				paint.setColor(xAxis.getTextColor());
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, cx, xBottom ? bottom + pad - fm.ascent : top - pad - fm.descent, paint);
			}
		}
		paint.setColor(Color.GRAY);
		if (axisLeft.isEnabled()) canvas.drawLine(left, top, left, bottom, paint);
		if (axisRight.isEnabled()) canvas.drawLine(right, top, right, bottom, paint);
		if (xAxis.isEnabled()) canvas.drawLine(left, xBottom ? bottom : top, right, xBottom ? bottom : top, paint);

		// The series, clipped to the plot area.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		ValueFormatter valueFormatter = (data.getValueFormatter() != null) ? data.getValueFormatter() : new ValueFormatter();
		for (int s = 0; s < data.getDataSetCount(); s++) {
			ILineDataSet set = data.getDataSetByIndex(s);
			if (set == null || set.getEntryCount() == 0) continue;
			path.reset();
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float x = left + (e.getX() - xMin) * xScale, y = bottom - (e.getY() - yMin) * yScale;
				if (i == 0) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * dp);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float x = left + (e.getX() - xMin) * xScale, y = bottom - (e.getY() - yMin) * yScale;
				if (set.getCircleRadius() > 0) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
				}
				if (set.getValueTextSize() > 0) {
					paint.setColor(set.getColor());
					paint.setTextSize(set.getValueTextSize() * dp);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(valueFormatter.getFormattedValue(e.getY()), x, y - pad, paint);
					paint.setTextSize(10 * dp);
				}
			}
		}
		canvas.restore();

		String text = description.getText();
		if (!text.isEmpty()) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(text, right - pad, bottom - pad - fm.descent, paint);
		}
		drawLegend(canvas, pad, getWidth() - pad, getHeight() - pad - legend.getYOffset() * dp, dp, true);
	}

	/**
	 * Lays the legend out in rows between left and right, ending at bottom; draws it when draw is
	 * true. Returns its height (0 with no series).
	 */
	private float drawLegend(Canvas canvas, float left, float right, float bottom, float dp, boolean draw) {
		int count = data.getDataSetCount();
		if (count == 0) return 0;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float rowH = fm.descent - fm.ascent + 2 * dp;
		float form = 8 * dp, gap = 4 * dp, space = 10 * dp;
		// First pass counts the rows; the second (when drawing) places the items from the top row.
		int rows = 1;
		float x = left;
		for (int s = 0; s < count; s++) {
			ILineDataSet set = data.getDataSetByIndex(s);
			float w = form + gap + paint.measureText(set == null || set.getLabel() == null ? "" : set.getLabel());
			if (x > left && x + w > right) {
				rows++;
				x = left;
			}
			x += w + space;
		}
		float height = rows * rowH;
		if (!draw) return height;
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		float rowTop = bottom - height;
		x = left;
		for (int s = 0; s < count; s++) {
			ILineDataSet set = data.getDataSetByIndex(s);
			if (set == null) continue;
			String label = (set.getLabel() != null) ? set.getLabel() : "";
			float w = form + gap + paint.measureText(label);
			if (x > left && x + w > right) {
				rowTop += rowH;
				x = left;
			}
			float mid = rowTop + rowH / 2;
			paint.setColor(set.getColor());
			if (legend.getForm() == Legend.LegendForm.LINE) {
				paint.setStrokeWidth(3 * dp);
				canvas.drawLine(x, mid, x + form, mid, paint);
			} else {
				canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
			}
			paint.setColor(legend.getTextColor());
			canvas.drawText(label, x + form + gap, mid - (fm.ascent + fm.descent) / 2, paint);
			x += w + space;
		}
		return height;
	}
}
