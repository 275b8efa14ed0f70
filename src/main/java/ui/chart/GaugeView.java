/*
 * Holds the drawing state for a gauge: it keeps the given size, values, segment count and padding,
 * builds four anti-aliased paints from two color resources, and creates a model, an integer
 * formatter and a reusable path.
 */
package ui.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.NumberFormat;

public final class GaugeView {

	public final int size;
	public final int[] values;
	public final int segmentCount;
	public final int padding;
	public final Paint fillPaint, strokePaint, labelPaint, valuePaint;

	public final GaugeModel model;
	public final NumberFormat numberFormat;

	public int level = 1;
	public int offset = 0;
	public int visibleCount = 5;

	public final Path path;

	public GaugeView(Context context, int size, int[] values, int segmentCount, int padding,
			  int fillColor, int strokeColor) {
		this.size = size;
		this.values = values;
		this.segmentCount = segmentCount;
		this.padding = padding;

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		// Context.getColor resolves a resource id, so fillColor and strokeColor must be color
		// resource ids, not ARGB values.
		fillPaint.setColor(context.getColor(fillColor));
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(context.getColor(strokeColor));
		strokePaint.setAntiAlias(true);

		// Text sizes scale with screen density, so at density 2 label text is 28 px and value text
		// 24 px.
		float density = context.getResources().getDisplayMetrics().density;

		// Text paints copy the stroke paint's color before its stroke width is set
		labelPaint = new Paint(strokePaint);
		// The copies switch to FILL so glyphs are filled rather than outlined.
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextSize(14f * density);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		// Value text is right-aligned, so its x coordinate marks where the text ends.
		valuePaint = new Paint(strokePaint);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextSize(12f * density);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		strokePaint.setStrokeWidth(2f);

		model = new GaugeModel();
		numberFormat = NumberFormat.getIntegerInstance();
		path = new Path();
	}
}
