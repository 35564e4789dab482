/*
 * Keeps the chart passed to setChart and paints it across the view's full bounds on every draw.
 * setChart invalidates the view, so the new chart appears on the next pass.
 */
package com.appspot.gpslogger.free.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;

/**
 * View that keeps the chart given to setChart and draws it over its whole area.
 */
public class ChartView2 extends View {
    AFreeChart chart = null;

    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChart(AFreeChart chart) {
        this.chart = chart;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until a chart is set and layout has given the view a size, so the chart
        // never gets an empty rectangle.
        if (chart != null && getWidth() > 0 && getHeight() > 0) {
            chart.draw(canvas, new Rect(0, 0, getWidth(), getHeight()));
        }
    }
}
