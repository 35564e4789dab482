/*
 * Shows a chart of speed and altitude against distance for one stored log route, and returns to
 * the map. onCreate reads the route id from the "STORE_LOG_DATA_ID" extra and loads that route's
 * locations through DataAccess only when the id is non-negative. It then hands the array to the
 * chart view and builds the chart only when the array is non-null. The return button reopens
 * MapMainView with the same id and finishes this activity.
 */
package com.appspot.gpslogger.free.chart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appspot.gpslogger.free.DataAccess;
import com.appspot.gpslogger.free.MapMainView;
import com.appspot.gpslogger.free.R;
import com.appspot.gpslogger.free.chart2.OverlaidXYPlotView;

public class ChartActivity extends Activity implements View.OnClickListener {
    /**
     * Stays -1 when the intent has no id; onClick sends this value back unchanged.
     */
    private Integer dispRouteNo = -1;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_gamen);

        // タイトルを設定
        Resources res = getResources();
        TextView title = (TextView) findViewById(R.id.chart_title);
        title.setText(res.getString(R.string.speed_and_alititude_and_distance));

        // 地図データの取得
        dispRouteNo = getIntent().getIntExtra("STORE_LOG_DATA_ID", -1);
        DataAccess data = new DataAccess(this);
        Location[] locationLogArray = null;
        // A negative id, including the -1 default for a missing extra, skips the query and leaves
        // the array null.
        if (dispRouteNo >= 0) {
            locationLogArray = data.getLocationLogData(this, dispRouteNo);
        }
        // The locations are already in the array, so the data access is closed before the chart is
        // built.
        data.close();

        final OverlaidXYPlotView mView = (OverlaidXYPlotView) findViewById(R.id.chart_area);
        mView.setLocationLogArray(locationLogArray);
        // Without a log there is no chart to build, and the view stays empty.
        if (locationLogArray != null) {
            mView.createChart();
        }

        Button buttonReturn = (Button) findViewById(R.id.button_return);
        buttonReturn.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_return:
            // return to MapMainView (move Activity)
            Intent intent = new Intent(ChartActivity.this, MapMainView.class);
            // Sends back the route id this chart was opened with, or -1 if none was given.
            intent.putExtra("STORE_LOG_DATA_ID", dispRouteNo);
            intent.putExtra("storeCurrentMode", false);
            startActivity(intent);
            // Finishing removes the chart from the back stack, so Back from the map does not
            // return here.
            this.finish();
            break;
        }
    }

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }
}
