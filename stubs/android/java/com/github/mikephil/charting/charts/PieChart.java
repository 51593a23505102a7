// Stand-in for the chart library's PieChart: a View that keeps its PieData and draws plain slices
// in the set's colours, the hole, the centre text and the values through the value formatter.
// No touch handling, selection, legend or description drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieData data;
    private boolean usePercentValues;
    private CharSequence centerText;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Values drawn as percent of the total instead of as given. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the chart's radius; a half-transparent ring is drawn where it exceeds the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Angle in degrees (0 = three o'clock, clockwise) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Touch rotation is not supported, so this is ignored. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** No description is drawn, so this is ignored. */
    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    /** No selection is drawn; this only redraws. */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set != null && radius > 0) {
            List<PieEntry> entries = set.getEntries();
            float total = 0;
            for (PieEntry entry : entries) {
                total += entry.getY();
            }
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
            float angle = rotationAngle;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; total > 0 && i < entries.size(); i++) {
                float sweep = entries.get(i).getY() / total * 360f;
                if (sweep > 0) {
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle + (sweep > gap ? gap / 2 : 0), sweep > gap ? sweep - gap : sweep, true, paint);
                }
                angle += sweep;
            }
            if (drawHole) {
                if (transparentCircleRadius > holeRadius) {
                    paint.setColor(holeColor);
                    paint.setAlpha(100);
                    canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
                }
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
            if (data.isDrawValues() && total > 0) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                // Values sit in the middle of the ring (or at 60% of the radius without a hole).
                float labelRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
                angle = rotationAngle;
                for (int i = 0; i < entries.size(); i++) {
                    PieEntry entry = entries.get(i);
                    float sweep = entry.getY() / total * 360f;
                    float value = usePercentValues ? entry.getY() / total * 100f : entry.getY();
                    String text = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler)
                            : String.valueOf(value);
                    double middle = Math.toRadians(angle + sweep / 2f);
                    canvas.drawText(text, cx + (float) (labelRadius * Math.cos(middle)),
                            cy + (float) (labelRadius * Math.sin(middle)) - (paint.ascent() + paint.descent()) / 2f, paint);
                    angle += sweep;
                }
            }
        }
        if (centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
