/*
 * Builds an AFreeChart that overlays speed in km/h and altitude in metres against cumulative
 * distance in metres, from a location log. setLocationLogArray must be called with a non-null
 * array before createChart, because both dataset builders read its length. Speed sits at dataset
 * index 0 on the first range axis, and altitude at dataset index 2 on a second range axis at index
 * 1. The finished chart is passed to the base view's setChart and also returned.
 */
package com.appspot.gpslogger.free.chart2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;

import com.appspot.gpslogger.free.R;
import com.appspot.gpslogger.free.Util;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.DatasetRenderingOrder;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.StandardXYItemRenderer;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.IntervalXYDataset;
import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.geom.Font;

public class OverlaidXYPlotView extends ChartView2 {
    /**
     * Stays null until setLocationLogArray is called; createChart with a null array throws a
     * NullPointerException in createDataset1.
     */
    private Location[] locationLogArray = null;

    public OverlaidXYPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocationLogArray(Location[] locationLogArray) {
        this.locationLogArray = locationLogArray;
    }

    public AFreeChart createChart() {
        // 初期化
        Resources res = getResources();
        
        // 座標(X軸)
        NumberAxis xAxis = new NumberAxis(res.getString(R.string.distance) + " (" + res.getString(R.string.m) + ")");
        ValueAxis yAxis1 = new NumberAxis(res.getString(R.string.speed) + " (" + res.getString(R.string.kmh) + ")");
        IntervalXYDataset dataset1 = createDataset1(res.getString(R.string.speed));
        XYItemRenderer renderer1 = new StandardXYItemRenderer();
        // The constructor places the speed dataset at index 0 and binds it to range axis 0.
        final XYPlot plot = new XYPlot(dataset1, xAxis, yAxis1, renderer1);
        ValueAxis yAxis2 = new NumberAxis(res.getString(R.string.altitude) + " (" + res.getString(R.string.m) + ")");
        plot.setRangeAxis(1, yAxis2);
        XYDataset dataset2B = createDataset2B(res.getString(R.string.altitude));
        // Altitude uses dataset index 2 and leaves index 1 unset; the mapping below ties it to
        // axis 1, so it scales against the altitude axis and not the speed axis.
        plot.setDataset(2, dataset2B);
        plot.setRenderer(2, new StandardXYItemRenderer());
        // A stroke width of 2.0 draws the altitude line thicker than the speed line.
        plot.getRenderer(2).setSeriesStroke(0, 2.0f);
        plot.mapDatasetToRangeAxis(2, 1);
        // FORWARD draws datasets in index order, so the altitude line is painted over the speed
        // line.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        plot.setOrientation(PlotOrientation.VERTICAL);
        
        // XY軸の文字の設定
        Font font = new Font(Typeface.SANS_SERIF, Typeface.BOLD, 15);
        xAxis.setLabelFont(font);
        yAxis1.setLabelFont(font);
        yAxis2.setLabelFont(font);        
        // 数字の文字の設定
        font = new Font(Typeface.MONOSPACE, Typeface.NORMAL, 15);
        xAxis.setTickLabelFont(font);
        yAxis1.setTickLabelFont(font);
        yAxis2.setTickLabelFont(font);
        
        // The final true turns on the legend, which lists the speed and altitude series by title.
        final AFreeChart chart = new AFreeChart(res.getString(R.string.speed_and_alititude_and_distance), AFreeChart.DEFAULT_TITLE_FONT, plot, true);

        setChart(chart);
        return chart;
    }

    /**
     * 距離と速度のデータセットを作成する。
     */
    private XYSeriesCollection createDataset1(String title) {
        XYSeries xy = new XYSeries(title);
        // Distance is cumulative, so the first point sits at x = 0 and each later point adds the
        // gap from its predecessor.
        float distance = 0.0f;
        for (int i = 0; i < locationLogArray.length; i++) {
            if ( i != 0 ) {
                 distance = distance + Util.getDistanceBetween(locationLogArray[i - 1], locationLogArray[i]); 
            }
            // With gaps of 10 m and 15 m, three fixes get x values 0, 10 and 25. Each y value is
            // the fix's speed converted by Util.getKmH. An empty array yields an empty series.
            xy.add(distance, Util.getKmH(locationLogArray[i].getSpeed()));
        }
        XYSeriesCollection result = new XYSeriesCollection(xy);
        return result;
    }

    private static XYSeriesCollection createDataset2A() {
        final XYSeries xy = new XYSeries("データ２");
        for (int i = 1; i <= 20; i++) {
            // Twenty points with x from 1 to 20 and random y values in the range 12000 to 20000
            // (excluding 20000).
            xy.add(i, Math.random() * 8000 + 12000);
        }

        final XYSeriesCollection result = new XYSeriesCollection(xy);
        return result;
    }

    /**
     * 距離と高度のデータセットを作成する。
     */
    private XYSeriesCollection createDataset2B(String title) {
        XYSeries xy = new XYSeries(title);
        float distance = 0.0f;
        for (int i = 0; i < locationLogArray.length; i++) {
            if ( i != 0 ) {
                // The distance is summed again here, so altitude points share x values with the
                // speed points for the same fixes.
                distance = distance + Util.getDistanceBetween(locationLogArray[i - 1], locationLogArray[i]); 
           }
            // Negative altitudes are skipped while distance keeps accumulating. For example,
            // altitudes 50, -3 and 40 at distances 0, 10 and 25 give the points (0, 50) and (25,
            // 40).
            if (locationLogArray[i].getAltitude() >= 0) {
                xy.add(distance, locationLogArray[i].getAltitude());
            }
        }
        XYSeriesCollection result = new XYSeriesCollection(xy);
        return result;
    }

}
