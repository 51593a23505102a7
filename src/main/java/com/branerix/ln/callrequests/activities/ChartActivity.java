/*
 * Counts the call requests held by ApplicationProperties by status and shows the counts as a
 * six-slice pie chart, with the total in the hole and a grid legend built from the configured
 * statuses. onCreate must call DataCount before PlotData and before setting the centre text,
 * because both read the counter fields that DataCount fills. The counters start at zero and are
 * only ever incremented, so the figures hold for one DataCount pass per activity instance. The
 * chart's own legend is turned off and the GridView acts as the legend instead.
 */
package com.branerix.ln.callrequests.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.ChartStatusesAdapter;
import com.branerix.ln.callrequests.datamodels.CallArray;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Activity that inflates pie chart for displaying number of call requests in each status.
 */

public class ChartActivity extends BaseActivity {

  PieChart m_pieChart;

  TextView m_regist;
  TextView m_assigned;
  TextView m_accept;
  TextView m_inprocess;
  TextView m_transfered;
  TextView m_solved;

  /**
   * Per-status counters filled by DataCount; m_totalCount grows only when a status matches one of
   * the six codes, so requests with any other status are left out of both the slices and the
   * total.
   */
  private int m_registeredCount = 0;
  private int m_assignedCount = 0;
  private int m_acceptedCount = 0;
  private int m_inProcessCount = 0;
  private int m_transferredCount = 0;
  private int m_solvedCount = 0;
  private int[] yData = null;
  private String[] xData = null;
  private int m_totalCount = 0;


  @Override
  protected void onResume() {
    super.onResume();
    // While debug mode is on, the log layout is shown again on every resume, including returns
    // from other screens.
    if (SharedValues.getInstance(this).isDebugEnabled()) {
      showLogLayout(null);
    } else {
      SharedValues.getInstance(this).setDebugEnabled(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.trackLogThread("Chart Activity Created");
    setContentView(R.layout.activity_chart);
    AnalyticsService.getInstance()
            .trackPage(AnalyticsService.CHARTS_PAGE, getLifecycle());
    // getSupportActionBar returns null when the theme has no action bar; catching the resulting
    // exception lets the chart still load, just without the title and up button.
    try {

      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setTitle(getResources().getString(R.string.chartView));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    m_pieChart = (PieChart) findViewById(R.id.chartActivity_pieChart_dataChart);
    m_pieChart.setUsePercentValues(false);

    // Order matters: PlotData builds slices from the counts and the centre text reads
    // m_totalCount, so both would show zeros if run before DataCount.
    DataCount();
    PlotData();

    m_pieChart.setCenterText(getString(R.string.total) + " " + m_totalCount + " " + getString(R.string.requests));

    m_pieChart.setCenterTextColor(getResources().getColor(R.color.colorText));
    m_pieChart.setHoleColor(getResources().getColor(R.color.backGroundColor));
    m_pieChart.setCenterTextSize(17f);
    m_pieChart.setDrawHoleEnabled(true);
    m_pieChart.setHoleRadius(62f);
    m_pieChart.setTransparentCircleRadius(10f);
    m_pieChart.setRotationAngle(0);
    m_pieChart.setRotationEnabled(false);
    m_pieChart.setUsePercentValues(false);
    m_pieChart.setDescription(null);
    Utils.trackLogThread("total requests for chart:  " + m_totalCount);

    GridView customLegend = (GridView) findViewById(R.id.chart_custom_legend);
    // The legend grid takes its rows from the configured statuses, not from the hard-coded labels
    // and colours in PlotData, so the two must be kept in the same order by hand.
    ChartStatusesAdapter chartStatusesAdapter = new ChartStatusesAdapter(this, ApplicationProperties.getInstance(this).getStatuses());
    customLegend.setAdapter(chartStatusesAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      Utils.trackLogThread("Clicked:home");
      finish();
    }

    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Utils.trackLogThread("Clicked:Back");
    finish();
  }

  // this method counts data from list of call requests
  public void DataCount() {

    ArrayList<CallArray> requestArray = ApplicationProperties.getInstance(this).getCallArray();


    for (CallArray array : requestArray) {

      // TextUtils.isEmpty is true for both null and "", so requests without a status are skipped
      // before equals is called on it.
      if (!TextUtils.isEmpty(array.getStatus())) {

        // Codes are compared exactly and case-sensitively, and each status can match at most one
        // code, so the total equals the sum of the six counters; for statuses accept, solved,
        // closed and empty the result is accepted 1, solved 1, total 2.
        if (array.getStatus().equals("accept")) {

          m_acceptedCount++;
          m_totalCount++;

        }
        if (array.getStatus().equals("regist")) {
          m_registeredCount++;
          m_totalCount++;
        }
        if (array.getStatus().equals("assign")) {

          m_assignedCount++;
          m_totalCount++;

        }
        if (array.getStatus().equals("process")) {

          m_inProcessCount++;
          m_totalCount++;
        }
        if (array.getStatus().equals("transf")) {

          m_transferredCount++;
          m_totalCount++;

        }
        if (array.getStatus().equals("solved")) {

          m_solvedCount++;
          m_totalCount++;

        }

      }

    }

  }

  //this method plots data in pie chart
  public void PlotData() {

    // Array order fixes the slice order and pairs each count, by index, with the colour at the
    // same position in the colours list below.
    int[] yData = {m_acceptedCount, m_registeredCount, m_assignedCount, m_inProcessCount, m_transferredCount, m_solvedCount};
    String[] xData = {"Accepted", "Registered", "Assigned", "In process", "Transferred", "Solved"};

    //create pie entries
    ArrayList<PieEntry> yEntries = new ArrayList<>();

    for (int i = 0; i < yData.length; i++) {

      // The second argument is stored as the entry's data object, not as a label, so the only text
      // drawn on a slice comes from ValueFormatter.
      yEntries.add(new PieEntry(yData[i], i));
    }

    //create labels
    ArrayList<String> xEntries = new ArrayList<>();
    for (int i = 0; i < xData.length; i++) {

      xEntries.add(xData[i]);
    }

    // The data set label is empty because the built-in legend that would show it is disabled
    // further down.
    final PieDataSet pieDataSet = new PieDataSet(yEntries, "");
    pieDataSet.setSliceSpace(3f);
    pieDataSet.setSelectionShift(5f);
    ArrayList<Integer> colors = new ArrayList<Integer>();

    // Colours are applied to entries in order: the first goes to Accepted, the last to Solved.
    colors.add(Color.parseColor("#76b051"));
    colors.add(Color.parseColor("#db7726"));
    colors.add(Color.parseColor("#f4c951"));
    colors.add(Color.parseColor("#368ac0"));
    colors.add(Color.parseColor("#9279a6"));
    colors.add(Color.parseColor("#579e95"));

    pieDataSet.setColors(colors);

    Legend legend = m_pieChart.getLegend();
    legend.setEnabled(false);

    PieData data = new PieData();
    data.setDataSet(pieDataSet);
    data.setValueFormatter(new ValueFormatter());
    data.setDrawValues(true);
    data.setValueTextSize(17f);
    data.setValueTextColor(Color.WHITE);
    m_pieChart.setData(data);

    // Clearing highlights drops any slice selection, and invalidate forces the chart to redraw
    // with the new data.
    m_pieChart.highlightValues(null);
    m_pieChart.invalidate();


  }

  //value formatter interface is used to format pie chart values in required format
  public class ValueFormatter implements IValueFormatter {
    private DecimalFormat m_format;

    public ValueFormatter() {
      // The pattern rounds to no decimals and groups thousands using the default locale, so 1234f
      // becomes 1,234 in an English locale.
      m_format = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
      // empty slices show no value
      if (value < 1) {
        return "";
      }

      // A value of 12 is returned as "12"; the empty strings around it add nothing to the result.
      return "" + m_format.format(value) + "";
    }
  }
}
