/*
 * Draws a line chart of how many cut records fall in each month of the current calendar year.
 * onCreateView inflates the layout, then initView finds the chart and initData fills it. When
 * ParmUtil reports cut products, initData gets per-month counts from getInMoothCutTime, which
 * parses every date string from getCutTime() and tests it against each month's first and last day.
 * The chart is then styled, x values 1 to 12 are labelled as months in English or Chinese, and
 * twelve entries are built from the counts (or zeros) and set as the chart's data.
 */
package com.ixderex.vivancut3pro;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixderex.util.ChartBean;
import com.ixderex.util.CommonTool;
import com.ixderex.util.DateUtil;
import com.ixderex.util.ParmUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MoothFragment extends Fragment {
    private View view;
    private List<String> listInTimeStatistics = new ArrayList<>(); //月份统计
    private CommonTool getComm;
    private ParmUtil getParam = new ParmUtil();
    /**
     * Month counts as strings from getInMoothCutTime, where index 0 is January and index 11 is
     * December.
     */
    private List<String> listInMoothCutTime = new ArrayList<>();
    //折线图
    LineChart mpLineChart;
    /**
     * Created only when null, so a list already held by this fragment instance is kept when its
     * view is created again.
     */
    private ArrayList<ChartBean> lineChartBeanList; //折线图数据


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.tab_mooth, container, false);
        if (lineChartBeanList == null) {
            lineChartBeanList = new ArrayList<>();
        }

        // initView must run first, because initData reads mpLineChart straight away.
        initView();
        initData();
        return view;
    }

    private void initView() {
        //line chart
        mpLineChart = view.findViewById(R.id.chart);
    }

    private void initData() {
        // Per-month counts are computed only when the cut-product list is non-null and non-empty;
        // otherwise the list stays as it was and the chart is given its no-data message.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            listInMoothCutTime.clear();
            // The field is replaced by the new list, so the clear() above only empties the old
            // one.
            listInMoothCutTime = getInMoothCutTime();
        } else {
            // Sets the message and colour the chart library uses for its no-data state.
            mpLineChart.setNoDataText(getString(R.string.no_record));
            mpLineChart.setNoDataTextColor(Color.parseColor("#00bcef"));
        }


        // Zoom and tap/drag highlighting are switched off, so the twelve-month view stays fixed.
        mpLineChart.setScaleEnabled(false);
        mpLineChart.setHighlightPerTapEnabled(false);
        //描述
        Description description = mpLineChart.getDescription();
        // 不显示描述
        description.setEnabled(false);
        //是否显示边界
        mpLineChart.setDrawBorders(false);
        //是否绘制背景颜色。
        mpLineChart.setDrawGridBackground(true);
        Legend legend = mpLineChart.getLegend();
        legend.setEnabled(false);
        mpLineChart.setHighlightPerDragEnabled(false);
        // 底部额外偏移，以dp为单位。
        mpLineChart.setExtraBottomOffset(8.0f);

        // x轴显示信息
        XAxis xAxis = mpLineChart.getXAxis();
        // With force set to true, exactly 12 labels are spread evenly from the lowest to the
        // highest x value; for x from 1 to 12 the step is (12 - 1) / 11 = 1, so one label falls on
        // each month.
        xAxis.setLabelCount(12, true);// 设置标签应绘制的x轴的数量。
        // xAxis启用/禁用x-axis。
        xAxis.setEnabled(true);
        //在x轴上绘制轴线线。
        xAxis.setDrawAxisLine(true);
        //在x轴上绘制网格线。
        xAxis.setDrawGridLines(true);
        //在x轴上绘制标签/值。
        xAxis.setDrawLabels(true);
        //设置x轴位置。 可选值有：TOP，BOTTOM，BOTH_SIDED，TOP_INSIDE和BOTTOM_INSIDE。
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //启用网格线的虚线。
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        //避免首尾标签被裁剪。
        xAxis.setAvoidFirstLastClipping(true);
        //设置标签的文本大小。
        xAxis.setTextSize(10f);
        //设置标签的自定义值/文字描述。
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String resultStr = "";
                // The float is cut to an int before matching, so 3.0 gives "Mar." or "3月". Any
                // value outside 1 to 12 matches no case and gives an empty label.
                int num = (int) value;
                switch (num) {
                    case 1:
                        if (getParam.getEnglishState())
                            resultStr = "Jan.";
                        else
                            resultStr = "1月";
                        break;
                    case 2:
                        if (getParam.getEnglishState())
                            resultStr = "Feb.";
                        else
                            resultStr = "2月";
                        break;
                    case 3:
                        if (getParam.getEnglishState())
                            resultStr = "Mar.";
                        else
                            resultStr = "3月";
                        break;
                    case 4:
                        if (getParam.getEnglishState())
                            resultStr = "Apr.";
                        else
                            resultStr = "4月";
                        break;
                    case 5:
                        if (getParam.getEnglishState())
                            resultStr = "May.";
                        else
                            resultStr = "5月";
                        break;
                    case 6:
                        if (getParam.getEnglishState())
                            resultStr = "Jun.";
                        else
                            resultStr = "6月";
                        break;
                    case 7:
                        if (getParam.getEnglishState())
                            resultStr = "Jul.";
                        else
                            resultStr = "7月";
                        break;
                    case 8:
                        if (getParam.getEnglishState())
                            resultStr = "Aug.";
                        else
                            resultStr = "8月";
                        break;
                    case 9:
                        if (getParam.getEnglishState())
                            resultStr = "Sept.";
                        else
                            resultStr = "9月";
                        break;
                    case 10:
                        if (getParam.getEnglishState())
                            resultStr = "Oct.";
                        else
                            resultStr = "10月";
                        break;
                    case 11:
                        if (getParam.getEnglishState())
                            resultStr = "Nov.";
                        else
                            resultStr = "11月";
                        break;
                    case 12:
                        if (getParam.getEnglishState())
                            resultStr = "Dec.";
                        else
                            resultStr = "12月";
                        break;
                }
                return resultStr;
            }
        });

        // The left axis is the only y axis, because the right one is disabled below. Its top is
        // fixed at 100, and setStartAtZero(false) lets the bottom follow the data's minimum.
        YAxis leftYAxis = mpLineChart.getAxisLeft();
        //设置标签的文本颜色。
        leftYAxis.setTextColor(Color.BLACK);
        //设置y轴最大值。
        leftYAxis.setAxisMaxValue(100f);
        //设置标签的文本大小。
        leftYAxis.setTextSize(10f);
        //y轴不强制从0开始。
        leftYAxis.setStartAtZero(false);
        //如果true绘制y轴的网格线。
        leftYAxis.setDrawGridLines(true);

        YAxis rightAxis = mpLineChart.getAxisRight();//右侧
        rightAxis.setEnabled(false);

        ArrayList<Entry> valuesy = new ArrayList<>();
        // Each month i gets an entry at x = i + 1 with its parsed count. This needs
        // listInMoothCutTime to hold at least 12 numeric strings, since get(i) runs for i up to 11
        // and Integer.parseInt reads each one.
        if (listInMoothCutTime != null && listInMoothCutTime.size() > 0) {
            for (int i = 0; i < 12; i++) {
                if (listInMoothCutTime != null && listInMoothCutTime.size() > 0) {
                    valuesy.add(new Entry(i + 1, Integer.parseInt(listInMoothCutTime.get(i))));
                    continue;
                }
                valuesy.add(new Entry(i + 1, 0));
            }
        } else
            for (int i = 0; i < 12; i++) {
                valuesy.add(new Entry(i + 1, 0));
            }

        // The empty label is never seen because the legend is disabled above.
        LineDataSet lineDataSet = new LineDataSet(valuesy, "");
        lineDataSet.setColor(Color.parseColor("#FFA2A2"));       //设置折线颜色
        lineDataSet.setLineWidth(1f);
        //设置圆点是否显示
        lineDataSet.setDrawCircles(true);
        //设置圆的颜色
        lineDataSet.setCircleColor(Color.parseColor("#008CFF"));
        lineDataSet.setCircleHoleColor(Color.parseColor("#008CFF"));
        //设置线的类型
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        // 填充线下区域
        lineDataSet.setDrawFilled(true);
        // 设置填充色
        lineDataSet.setFillColor(Color.parseColor("#FFA2A2"));
        // Point values are shown as whole numbers, so 3.0 is drawn as "3".
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) value);
            }
        });


        // Values are drawn above each point, so every month's count is printed on the chart.
        LineData lineData = new LineData(lineDataSet);
        lineData.setDrawValues(true);//设置是否绘制显示数据
        mpLineChart.setData(lineData);
    }

    //统计当年每月的裁切次数
    @SuppressLint("SimpleDateFormat")
    private List<String> getInMoothCutTime() {
        // Result has one count per month in January-to-December order, each stored as a decimal
        // string.
        List<String> listResult = new ArrayList<>();
        listResult.clear();
        listInTimeStatistics.clear();
        Calendar calendar = Calendar.getInstance();
        // The year comes from the device's current calendar, so only records from this year can be
        // counted.
        int year = calendar.get(Calendar.YEAR);

        //获取每月的第一天，和最后一天
        Date cutDate, startTime, endTime;
        // These start as null because Java requires the locals to be definitely assigned before
        // use after the branches below.
        startTime = endTime = null;
        int count = 0;
        String time1 = null, time2 = null;
        String dataformat = "yyyy-MM-dd";
        try {
            for (int i = 0; i < 12; i++) {
                count = 0;
                // Months are grouped by length: 31-day months here, February next, 30-day months
                // last. Every month from 1 to 12 falls into exactly one branch, so startTime and
                // endTime are always set for the current month.
                if (i + 1 == 1 || i + 1 == 3 || i + 1 == 5 || i + 1 == 7 ||
                        i + 1 == 8 || i + 1 == 10 || i + 1 == 12) {
                    // Month and day are not zero-padded, as in "Y-1-1" for January of year Y;
                    // parsing with "yyyy-MM-dd" still accepts them because the fields are
                    // separated by dashes.
                    time1 = year + "-" + (i + 1) + "" + "-" + "1";
                    time2 = year + "-" + (i + 1) + "" + "-" + "31";
                    startTime = new SimpleDateFormat(dataformat).parse(time1);
                    endTime = new SimpleDateFormat(dataformat).parse(time2);
                } else if (i + 1 == 2) {
                    time1 = year + "-" + (i + 1) + "" + "-" + "1";
                    // February ends on day 29 when GregorianCalendar says the year is a leap year,
                    // otherwise on day 28.
                    time2 = year + "-" + (i + 1) + "" + "-" + (new GregorianCalendar().isLeapYear(year) ? "29" : "28");
                    startTime = new SimpleDateFormat(dataformat).parse(time1);
                    endTime = new SimpleDateFormat(dataformat).parse(time2);
                } else if (i + 1 == 4 || i + 1 == 6 || i + 1 == 9 || i + 1 == 11) {
                    time1 = year + "-" + (i + 1) + "" + "-" + "1";
                    time2 = year + "-" + (i + 1) + "" + "-" + "30";
                    startTime = new SimpleDateFormat(dataformat).parse(time1);
                    endTime = new SimpleDateFormat(dataformat).parse(time2);
                }
                // Logs the first-day string of each month under the tag "mooth".
                Log.e("mooth", time1 + "");
                for (int k = 0; k < getParam.getCutTime().size(); k++) {
                    // Each record is parsed with the same day-only pattern, so any time of day is
                    // dropped and the date is compared at midnight. Whether a record on the first
                    // or last day is counted depends on DateUtil.isEffectiveDate.
                    cutDate = new SimpleDateFormat(dataformat).parse(getParam.getCutTime().get(k));//裁切记录的时间。
                    if (DateUtil.isEffectiveDate(cutDate, startTime, endTime)) {
                        count++;
                    }
                }
                // The count is added once per month after all records are checked, so index i
                // holds the total for month i + 1.
                listResult.add(String.valueOf(count));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return listResult;
    }
}
