/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: a chart that draws bars and
 * lines over shared x labels. It keeps the data, axes, description, draw order and listener it is given and draws
 * them plainly with android.graphics, at once and fitted to the view (no animation, zoom or pan): x labels and
 * axis lines, bars, lines through the entries (cubic if asked, filled if asked), circles and value texts, the
 * selected entry. Selecting an entry (highlightValue(xIndex, dataSetIndex), or a tap near a
 * point) calls listener.onValueSelected(entry, dataSetIndex, highlight); a tap on no entry, or
 * highlightValue(-1, -1), clears the selection and calls onNothingSelected().
 */
package com.github.mikephil.charting.charts;

import java.text.DecimalFormat;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChart extends View {

	public enum DrawOrder {
		BAR, BUBBLE, LINE, CANDLE, SCATTER
	}

	private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("###,###,##0.0");

	private CombinedData mData;
	private String mDescription = "Description";
	private boolean mDrawGridBackground = true;
	private boolean mDrawBarShadow;
	private DrawOrder[] mDrawOrder = { DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE,
			DrawOrder.SCATTER };
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	private OnChartValueSelectedListener mSelectionListener;
	private Highlight mHighlight;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mContent = new RectF();
	private final float mDensity;

	public CombinedChart(Context context) {
		this(context, null);
	}

	public CombinedChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	// ------------------------------------------------------------------ settings

	public void setDescription(String description) {
		mDescription = description == null ? "" : description;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDrawOrder(DrawOrder[] order) {
		if (order != null && order.length > 0) {
			mDrawOrder = order;
		}
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public void setData(CombinedData data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public CombinedData getData() {
		return mData;
	}

	/** The chart draws at once: there is no animation. */
	public void animateX(int durationMillis) {
	}

	/** The chart draws at once: there is no animation. */
	public void animateY(int durationMillis) {
	}

	// ------------------------------------------------------------------ selection

	/**
	 * Selects the entry at the x index in the data set (data-set indexes as CombinedData counts them) and tells
	 * the listener; an index with no entry clears the selection and tells the listener that nothing is selected.
	 */
	public void highlightValue(int xIndex, int dataSetIndex) {
		DataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
		Entry e = set == null || xIndex < 0 ? null : set.getEntryForXIndex(xIndex);
		if (e == null) {
			mHighlight = null;
			invalidate();
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
			return;
		}
		mHighlight = new Highlight(xIndex, dataSetIndex);
		invalidate();
		if (mSelectionListener != null) {
			mSelectionListener.onValueSelected(e, dataSetIndex, mHighlight);
		}
	}

	// ------------------------------------------------------------------ geometry

	private float dp(float v) {
		return v * mDensity;
	}

	private int xCount() {
		int n = mData == null ? 0 : mData.getXValCount();
		if (mData != null) {
			for (DataSet<? extends Entry> set : mData.getDataSets()) {
				for (Entry e : set.getYVals()) {
					n = Math.max(n, e.getXIndex() + 1);
				}
			}
		}
		return Math.max(n, 1);
	}

	private boolean hasBars() {
		BarData bars = mData == null ? null : mData.getBarData();
		return bars != null && bars.getDataSetCount() > 0;
	}

	/** The value range {min, max} of the axis, over the data sets that depend on it. */
	private float[] range(YAxis axis) {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		if (mData != null) {
			for (DataSet<? extends Entry> set : mData.getDataSets()) {
				if (set.getAxisDependency() != axis.getAxisDependency() || set.getEntryCount() == 0) {
					continue;
				}
				min = Math.min(min, set.getYMin());
				max = Math.max(max, set.getYMax());
			}
		}
		if (min > max) {
			min = 0f;
			max = 1f;
		}
		float spread = max - min;
		if (spread == 0f) {
			spread = Math.abs(max) > 0f ? Math.abs(max) : 1f;
		}
		if (axis.isAxisMinCustom()) {
			min = axis.getAxisMinValue();
		} else if (hasBars() && min >= 0f) {
			min = 0f;
		} else {
			min = min - spread * 0.1f;
		}
		max = max + spread * 0.1f;
		if (max <= min) {
			max = min + 1f;
		}
		return new float[] { min, max };
	}

	private void computeContent() {
		float textH = dp(12);
		float left = getPaddingLeft() + dp(8);
		float right = getWidth() - getPaddingRight() - dp(8);
		float top = getPaddingTop() + dp(8) + textH;
		float bottom = getHeight() - getPaddingBottom() - dp(8);
		if (mXAxis.isDrawLabelsEnabled()) {
			if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
				top += textH + dp(4);
			} else {
				bottom -= textH + dp(4);
			}
		}
		// The library sizes the y-label margins from the measured width of the longest label,
		// while this chart always reserves a fixed 32 dp on each side that shows labels.
		if (mAxisLeft.isDrawLabelsEnabled()) {
			left += dp(32);
		}
		if (mAxisRight.isDrawLabelsEnabled()) {
			right -= dp(32);
		}
		if (mDescription.length() > 0) {
			bottom -= textH;
		}
		mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
	}

	private float slotWidth() {
		return mContent.width() / xCount();
	}

	private float xPixel(float xIndex) {
		return mContent.left + slotWidth() * (xIndex + 0.5f);
	}

	private float yPixel(float val, float[] range) {
		return mContent.bottom - (val - range[0]) / (range[1] - range[0]) * mContent.height();
	}

	private YAxis axisOf(DataSet<? extends Entry> set) {
		return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
	}

	// ------------------------------------------------------------------ drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeContent();
		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mPaint);
		}
		if (mData == null) {
			mTextPaint.setColor(Color.rgb(247, 189, 51));
			mTextPaint.setTextSize(dp(12));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
			return;
		}
		drawYAxis(canvas, mAxisLeft, mContent.left, Paint.Align.RIGHT);
		drawYAxis(canvas, mAxisRight, mContent.right, Paint.Align.LEFT);

		canvas.save();
		canvas.clipRect(mContent.left, 0, mContent.right, getHeight());
		drawXAxis(canvas);
		for (DrawOrder order : mDrawOrder) {
			if (order == DrawOrder.BAR) {
				drawBars(canvas);
			} else if (order == DrawOrder.LINE) {
				drawLines(canvas);
			}
		}
		drawHighlight(canvas);
		canvas.restore();

		if (mDescription.length() > 0) {
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextSize(dp(9));
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(8),
					getHeight() - getPaddingBottom() - dp(4), mTextPaint);
		}
	}

	private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
		float[] range = range(axis);
		if (axis.isDrawGridLinesEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(0.5f));
			mPaint.setColor(axis.getGridColor());
			for (int i = 0; i <= 4; i++) {
				float y = mContent.bottom - mContent.height() * i / 4f;
				canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(axis.getAxisLineColor());
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
		}
		if (axis.isDrawLabelsEnabled()) {
			mTextPaint.setColor(axis.getTextColor());
			mTextPaint.setTextSize(dp(10));
			mTextPaint.setTextAlign(align);
			float dx = align == Paint.Align.RIGHT ? -dp(4) : dp(4);
			// The range is split evenly into four steps, giving five labels; the library picks
			// rounded step values from its label count, so its labels and grid lines can fall at
			// other heights.
			for (int i = 0; i <= 4; i++) {
				float val = range[0] + (range[1] - range[0]) * i / 4f;
				float y = mContent.bottom - mContent.height() * i / 4f;
				canvas.drawText(VALUE_FORMAT.format(val), x + dx, y + dp(4), mTextPaint);
			}
		}
	}

	private void drawXAxis(Canvas canvas) {
		boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
		float lineY = top ? mContent.top : mContent.bottom;
		int n = xCount();
		if (mXAxis.isDrawGridLinesEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(0.5f));
			mPaint.setColor(mXAxis.getGridColor());
			for (int i = 0; i < n; i++) {
				float x = xPixel(i);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			}
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(mXAxis.getAxisLineColor());
			canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
		}
		if (mXAxis.isDrawLabelsEnabled()) {
			String[] labels = mData.getXVals();
			mTextPaint.setColor(mXAxis.getTextColor());
			mTextPaint.setTextSize(dp(10));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			float y = top ? mContent.top - dp(4) : mContent.bottom + dp(14);
			// Every non-null label is drawn, even where neighbours overlap; the library skips
			// labels by a computed step so that the ones it draws fit.
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] != null) {
					canvas.drawText(labels[i], xPixel(i), y, mTextPaint);
				}
			}
		}
	}

	private void drawBars(Canvas canvas) {
		BarData bars = mData.getBarData();
		if (bars == null) {
			return;
		}
		List<BarDataSet> sets = bars.getDataSets();
		int count = sets.size();
		float slot = slotWidth();
		for (int s = 0; s < count; s++) {
			BarDataSet set = sets.get(s);
			float[] range = range(axisOf(set));
			// Only the set's bar space narrows the slot here; with several bar sets, the library
			// also leaves the group space set on BarData between the groups.
			float barSlot = slot * (1f - set.getBarSpace());
			float barWidth = barSlot / count;
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float left = xPixel(e.getXIndex()) - barSlot / 2f + barWidth * s;
				if (mDrawBarShadow) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left, mContent.top, left + barWidth, mContent.bottom, mPaint);
				}
				float base = yPixel(Math.max(range[0], Math.min(0f, range[1])), range);
				float y = yPixel(e.getVal(), range);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(left, Math.min(y, base), left + barWidth, Math.max(y, base), mPaint);
				if (set.isDrawValuesEnabled()) {
					drawValue(canvas, set, e, left + barWidth / 2f, Math.min(y, base) - dp(4));
				}
			}
		}
	}

	private void drawLines(Canvas canvas) {
		LineData lines = mData.getLineData();
		if (lines == null) {
			return;
		}
		for (LineDataSet set : lines.getDataSets()) {
			float[] range = range(axisOf(set));
			List<Entry> entries = set.getYVals();
			int shown = entries.size();
			if (shown == 0) {
				continue;
			}
			float[] xs = new float[shown];
			float[] ys = new float[shown];
			for (int i = 0; i < shown; i++) {
				xs[i] = xPixel(entries.get(i).getXIndex());
				ys[i] = yPixel(entries.get(i).getVal(), range);
			}
			Path line = new Path();
			line.moveTo(xs[0], ys[0]);
			for (int i = 1; i < shown; i++) {
				if (set.isDrawCubicEnabled()) {
					// Both control points share the midpoint x and take the two end y values; the
					// library derives them from neighbouring points and the set's cubic intensity,
					// so its curves bend differently.
					float cx = (xs[i - 1] + xs[i]) / 2f;
					line.cubicTo(cx, ys[i - 1], cx, ys[i], xs[i], ys[i]);
				} else {
					line.lineTo(xs[i], ys[i]);
				}
			}
			if (set.isDrawFilledEnabled() && shown > 1) {
				Path fill = new Path(line);
				fill.lineTo(xs[shown - 1], mContent.bottom);
				fill.lineTo(xs[0], mContent.bottom);
				fill.close();
				Drawable drawable = set.getFillDrawable();
				canvas.save();
				canvas.clipPath(fill);
				if (drawable != null) {
					drawable.setBounds((int) xs[0], (int) mContent.top, (int) Math.ceil(xs[shown - 1]),
							(int) Math.ceil(mContent.bottom));
					drawable.draw(canvas);
				} else {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(set.getColor());
					mPaint.setAlpha(85);
					canvas.drawRect(xs[0], mContent.top, xs[shown - 1], mContent.bottom, mPaint);
					mPaint.setAlpha(255);
				}
				canvas.restore();
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(set.getLineWidth()));
			mPaint.setColor(set.getColor());
			canvas.drawPath(line, mPaint);
			for (int i = 0; i < shown; i++) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getCircleColor());
				canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()), mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()) / 2f, mPaint);
				if (set.isDrawValuesEnabled()) {
					drawValue(canvas, set, entries.get(i), xs[i], ys[i] - dp(set.getCircleRadius()) - dp(4));
				}
			}
		}
	}

	private void drawValue(Canvas canvas, DataSet<? extends Entry> set, Entry e, float x, float y) {
		mTextPaint.setColor(set.getValueTextColor());
		mTextPaint.setTextSize(dp(set.getValueTextSize()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(VALUE_FORMAT.format(e.getVal()), x, y, mTextPaint);
	}

	private void drawHighlight(Canvas canvas) {
		if (mHighlight == null || mData == null) {
			return;
		}
		DataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
		Entry e = set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
		if (e == null) {
			return;
		}
		float x = xPixel(e.getXIndex());
		float y = yPixel(e.getVal(), range(axisOf(set)));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(1));
		mPaint.setColor(Color.rgb(255, 187, 115));
		// Crosshair lines mark the selection for bars too; the library marks a selected bar by
		// redrawing it in a translucent highlight colour instead.
		canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
		canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			selectAt(event.getX(), event.getY());
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Selects the entry nearest to the touched point within its x slot, or clears the selection. */
	private void selectAt(float x, float y) {
		computeContent();
		float slot = slotWidth();
		int bestSet = -1;
		int bestIndex = -1;
		float bestDist = Float.MAX_VALUE;
		List<DataSet<? extends Entry>> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			DataSet<? extends Entry> set = sets.get(s);
			float[] range = range(axisOf(set));
			for (Entry e : set.getYVals()) {
				float ex = xPixel(e.getXIndex());
				if (Math.abs(ex - x) > slot / 2f) {
					continue;
				}
				float dist = Math.abs(yPixel(e.getVal(), range) - y) + Math.abs(ex - x);
				if (dist < bestDist) {
					bestDist = dist;
					bestSet = s;
					bestIndex = e.getXIndex();
				}
			}
		}
		highlightValue(bestIndex, bestSet);
	}
}
