/*
 * Fetches a willing-level report page from the remote report service, then shows it three ways: a
 * pie chart, a striped table and a list. initData configures the chart and calls showChart, which
 * requests the page; LoadCallback parses the JSON into items and itemsCount, then calls setData
 * and then setListView. setData takes its data from items when any arrived, and otherwise counts
 * customers per level through CustomerService. Several fields are shared across these steps:
 * items, itemsCount, customerTotalCount, willingLevelNames and the stripe counter orders. Tapping
 * the empty-state text runs the request again.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.report.WillingLevelReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 意向等级 报表
 */
@NBSInstrumented
public class ReportWillingLevelFragment extends StateFragment implements
		View.OnClickListener, OnChartValueSelectedListener {

	@InjectView(R.id.text_view_report_piechart_fragment_title)
	private TextView textViewTitle;
	@InjectView(R.id.pie_chart_report)
	private PieChart pieChart;
	@InjectView(R.id.willingLevelTable)
	private TableLayout table;
	// 意向等级列表的Listview及其Adapter
	@InjectView(R.id.report_piechart_fragment_listview)
	private ListView listView;
	MyAdapter listAdapter;
	@InjectView(R.id.text_view_report_piechart_fragment_empty)
	private TextView textViewEmpty;// 空页面提示

	/**
	 * Stripe counter used by the row builders. It is a field that only appendNewRow increments, so
	 * the stripe parity carries on across calls.
	 */
	private int orders = 0;// 表格行编号
	/**
	 * Running sum of the named levels' counts in the local-count branch of setData. The 未知
	 * (unknown) slice is customerTotalCount minus this value.
	 */
	private int totalCount = 0;// 饼图总数
	/**
	 * Denominator for every percentage shown. It is set to the page total on the remote branch and
	 * to the local customer count otherwise.
	 */
	private int customerTotalCount = 0;// 客户总数
	// 意向等级名称
	private String[] willingLevelNames = new String[0];
	// 意向等级计数
	private int willingLevelCounts[] = new int[0];

	// 字体大小
	private float textSize = 0F;

	/**
	 * A value of 0 means "not resolved yet". The row builders re-read the color resources whenever
	 * these are still 0, so rows can be built before initData runs.
	 */
	int colorOdd = 0;
	int colorEven = 0;
	int textColor = 0;

	/** 列表数据 **/
	private List<WillingLevelReportDTO> items;
	/**
	 * Page size passed to the report request, so that all levels arrive in a single page.
	 */
	private int PAGE_SIZE = 2000;
	private int itemsCount = 0;
	/**
	 * Number of chart colors (9). Slice i and list row i both wrap with i % lenCorors.
	 * VORDIPLOM_COLORS_IMG also has 9 entries, so the wrapped index stays in range.
	 */
	int lenCorors = VORDIPLOM_COLORS.length;

	@Override
	protected int getContentView() {
		return R.layout.report_piechart_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Registers the empty-state text as a retry button that onClick handles.
		textViewEmpty.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		colorOdd = getResources().getColor(R.color.white);
		colorEven = getResources().getColor(R.color.report_item_even);
		textColor = getResources().getColor(R.color.report_item_info);

		// Reads the minimum text size in pixels from dimens into the textSize field.
		textSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.min_text_size);
		sp2px(getActivity(), textSize);

		textViewTitle.setText("意向等级占比");
		// The title text is set but kept hidden.
		textViewTitle.setVisibility(View.GONE);

		pieChart.setHoleColor(getResources().getColor(R.color.white));

		Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf");
		pieChart.setCenterTextTypeface(tf);
		// Hole radius is a percentage of the pie radius, so the ring takes the outer 40%.
		pieChart.setHoleRadius(60f);
		pieChart.setDescription("");
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(0);
		pieChart.setRotationEnabled(false);
		// Percent mode makes the chart hand each slice's share of the total to the formatter set
		// in setData, rather than the raw count.
		pieChart.setUsePercentValues(true);
		pieChart.setOnChartValueSelectedListener(this);
		// Starts loading last, after the chart is fully configured, because the callback fills the
		// chart.
		showChart();
	}

	/**
	 * Builds the pie entries and rebuilds the table from one of two sources. Finished rows are
	 * added to table, and the finished entries go to pieChart, after which the chart is redrawn
	 * and animated.
	 */
	private void setData() {
		ArrayList<PieEntry> yVals1 = new ArrayList<>();
		// No remote rows (null or empty list): counts come from the local CustomerService instead.
		if (items == null || items.size() == 0) {
			// 意向等级总数
			totalCount = 0;
			customerTotalCount = (int) CustomerService.getInstance().count();
			// A null name array shows the error text and leaves the chart and table untouched.
			if (willingLevelNames == null) {// 如果异常
				textViewEmpty.setVisibility(View.VISIBLE);
				textViewEmpty.setText("数据异常");
				return;
			}

			// 每个意向等级的计数
			willingLevelCounts = new int[willingLevelNames.length];
			for (int i = 0; i < willingLevelNames.length; i++) {
				willingLevelCounts[i] = (int) CustomerService.getInstance()
						.countWillingLevel(willingLevelNames[i]);
			}

			// 未知 gets the remainder of the total rather than its own count. For example, with 10
			// customers and named counts 3 and 2 already summed, the slice is 10 − 5 = 5. A 未知
			// entry met earlier in the loop gets the remainder of whatever has been summed so far.
			for (int i = 0; i < willingLevelNames.length; i++) {
				if ("未知".equals(willingLevelNames[i])) {
					// Each entry carries VORDIPLOM_COLORS[i % 9] as its second argument. The drawn
					// slice colors come from set1.setColors further down.
					yVals1.add(new PieEntry(customerTotalCount - totalCount,
							VORDIPLOM_COLORS[i % lenCorors]));
				} else {
					XLog.d("2 ~~~~~ willingLevelNames[" + i + "]="
							+ willingLevelNames[i]);
					yVals1.add(new PieEntry(willingLevelCounts[i],
							VORDIPLOM_COLORS[i % lenCorors]));
					totalCount += willingLevelCounts[i];
				}
			}

			// 更新表格数据,先清空已经有的行,再添加新的
			int rowCount = table.getChildCount();
			// A table that already has rows keeps its header and only drops data rows. An empty
			// table gets the header first, plus a 未知 name and slice.
			if (rowCount > 0) {
				for (int i = rowCount; i > 0; i--) {
					table.removeView(table.getChildAt(i));
				}
			} else {
				// 添加表头
				appendTitleRow(table);

				// 添加未知,未知为总数与意向等级对应总数相减
				willingLevelNames = StringUtil.insert(willingLevelNames, "未知");
				yVals1.add(new PieEntry(customerTotalCount - totalCount,
						VORDIPLOM_COLORS[0]));
			}

			// 添加一行新的数据
			for (int i = 0; i < willingLevelNames.length - 1; i++) {
				appendNewRow(table, willingLevelNames[i], willingLevelCounts[i],
						customerTotalCount);
			}
			// 最后一行为未知
			appendNewRow(table, "未知", customerTotalCount - totalCount,
					customerTotalCount);
		} else {

			willingLevelNames = new String[items.size()];
			// Percentages in the table, the list and the centre label all divide by the server's
			// total, not by the sum of the returned counts.
			this.customerTotalCount = this.itemsCount;
			for (int i = 0; i < items.size(); i++) {
				XLog.d("1 ~~~~~ willingLevelNames[" + i + "]="
								+ items.get(i).getWillingLevel());
						// Slice values are the raw server counts. Percent mode turns them into
						// shares when the chart is drawn.
						yVals1.add(new PieEntry(items.get(i).getCount(),
								VORDIPLOM_COLORS[i % lenCorors]));
						willingLevelNames[i] = items.get(i).getWillingLevel();
					}

			// 更新表格数据,先清空已经有的行,再添加新的
			int rowCount = table.getChildCount();
			if (rowCount > 0) {
				for (int i = rowCount; i > 0; i--) {
					table.removeView(table.getChildAt(i));
				}
			} else {
				// 添加表头
				appendTitleRow(table);
			}

			// 添加一行新的数据
			for (int i = 0; i < items.size(); i++) {
				// Each row's percentage is its count divided by itemsCount. For example, 30 of 120
				// passes 0.25 to the percent formatter.
				appendNewRow(table, items.get(i).getWillingLevel(), items.get(i).getCount(),
						itemsCount);
			}
		}

		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);
		set1.setColors(VORDIPLOM_COLORS);
		set1.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

		// Converts 5 dp to pixels using densityDpi / 160. At 480 dpi this gives 5 × 3 = 15 px,
		// which is how far a tapped slice pops out.
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		set1.setSelectionShift(px);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		PieData data = new PieData(set1);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(13f);
		data.setValueTypeface(tf);
		pieChart.setData(data);

		// 设置饼图中心文字
		pieChart.setCenterText(generateCenterSpannableText(customerTotalCount
				+ ""));

		// 设置自适应 文字大小
		int screenW = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Integer division halves the adjusted size. For example, a 1080 px wide screen gets 40,
		// so the centre text is 20.
		pieChart.setCenterTextSize(adjustFontSize(screenW) / 2);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		pieChart.setCenterTextTypeface(font);

		Legend l = pieChart.getLegend();
		// The legend is hidden; the list's colored circle images, indexed the same way, play that
		// role.
		l.setEnabled(false);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);

		// 不在饼图上显示数值
		for (IDataSet<?> set : pieChart.getData().getDataSets()) {
			set.setDrawValues(false);
		}

		pieChart.invalidate();
		pieChart.animateXY(1500, 1500);
	}

	/**
	 * 根据屏幕宽度调整字体大小
	 * 
	 * @param screenWidth
	 *            屏幕宽度
	 * @return
	 */
	public static int adjustFontSize(int screenWidth) {
		// Maps screen width in pixels to a font size using fixed breakpoints. For example, 400 px
		// falls in the ≤480 band and returns 36, and anything wider than 540 returns 40.
		if (screenWidth <= 240)// 240x320
			return 15;
		else if (screenWidth <= 320)// 320x480
			return 21;
		else if (screenWidth <= 480)// 480x800,480x854
			return 36;
		else if (screenWidth <= 540)// 540x960
			return 39;
		return 40;
	}

	/**
	 * Requests the report asynchronously. All results are handled in LoadCallback, so this method
	 * returns before any data exists.
	 */
	public void showChart() {
		// 获取饼图数据
		ReportRemoteService.getInstance().list(0, 0, PAGE_SIZE,
				new LoadCallback());
	}

	@Override
	public void onClick(View view) {
		// The trace enter and exit calls bracket the whole handler, so the exit call must stay
		// after the switch.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.text_view_report_piechart_fragment_empty:
			// 重新加载
			textViewEmpty.setVisibility(View.GONE);
			showChart();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every branch returns true, so this fragment consumes every menu item, including IDs it
		// does not handle.
		switch (item.getItemId()) {
		case R.id.actionToggleValues: {
			pieChart.invalidate();
			break;
		}
		case R.id.actionToggleXVals: {
			pieChart.invalidate();
			break;
		}
		case R.id.actionTogglePercent:
			if (pieChart.isUsePercentValuesEnabled())
				pieChart.setUsePercentValues(false);
			else
				pieChart.setUsePercentValues(true);

			pieChart.invalidate();
			break;
		case R.id.actionToggleHole:
			if (pieChart.isDrawHoleEnabled())
				pieChart.setDrawHoleEnabled(false);
			else
				pieChart.setDrawHoleEnabled(true);
			pieChart.invalidate();
			break;
		case R.id.animateX: {
			pieChart.animateX(1800);
			break;
		}
		case R.id.animateY: {
			pieChart.animateY(1800);
			break;
		}
		case R.id.animateXY: {

			pieChart.animateXY(1800, 1800);
			break;
		}
		case R.id.actionDrawCenter: {
			if (pieChart.isDrawCenterTextEnabled())
				pieChart.setDrawCenterText(false);
			else
				pieChart.setDrawCenterText(true);
			pieChart.invalidate();
			break;
		}
		case R.id.actionSave: {
			// Saves the chart under a timestamped title, which gives each save a distinct file
			// name; the empty second argument is the sub-folder.
			pieChart.saveToPath("title" + System.currentTimeMillis(), "");
			break;
		}
		}

		return true;
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}

	/**
	 * 表格表头
	 * 
	 * @param table2
	 */
	private void appendTitleRow(TableLayout table2) {
		// Resolves the colors lazily, in case the header is built while the fields are still 0.
		colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white)
				: colorOdd;
		colorEven = colorEven == 0 ? getResources().getColor(
				R.color.report_item_even) : colorEven;
		textColor = textColor == 0 ? getResources().getColor(
				R.color.report_item_info) : textColor;

		// 1. 设置加重的字体
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

		TableRow row;
		// Row creation depends on getActivity(). If it throws, the header is skipped and the table
		// is left unchanged.
		try {
			row = new TableRow(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		int resultColor;
		// The header does not advance orders. On a first build orders is 0, so the header takes
		// the white colorOdd.
		if (orders % 2 == 0) {
			resultColor = colorOdd;
			row.setBackgroundColor(colorOdd);
		} else {
			resultColor = colorEven;
			row.setBackgroundColor(colorEven);
		}

		// 2.意向等级
		TextView willingLevel = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.report_piechart_textview_title, null);
		willingLevel.setText("意向等级");
		willingLevel.setTextColor(textColor);
		// 3.设置加重的字体
		willingLevel.setTypeface(font);
		willingLevel.setBackgroundColor(resultColor);

		// 4.意向等级人数
		TextView willingCount = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.report_piechart_textview_title, null);
		willingCount.setText("数量");
		willingCount.setBackgroundColor(resultColor);
		willingCount.setTextColor(textColor);
		willingCount.setTypeface(font);

		// 5.计算比例
		TextView willingAccountedFor = (TextView) LayoutInflater.from(
				getActivity()).inflate(R.layout.report_piechart_textview_title,
				null);
		willingAccountedFor.setBackgroundColor(resultColor);
		willingAccountedFor.setText("占比");
		willingAccountedFor.setTextColor(textColor);
		willingAccountedFor.setTypeface(font);

		row.addView(willingLevel);
		row.addView(willingCount);
		row.addView(willingAccountedFor);
		table2.addView(row);
	}

	/**
	 * 表格
	 * 
	 * @param table
	 *            表格
	 * @param willingLevelTmp
	 *            意向等级
	 * @param count
	 *            意向等级计数
	 * @param totalcount
	 *            意向等级总数
	 */
	private void appendNewRow(TableLayout table, String willingLevelTmp,
			int count, int totalcount) {

		TableRow row = new TableRow(getActivity());

		colorOdd = colorOdd == 0 ? getResources().getColor(R.color.white)
				: colorOdd;
		colorEven = colorEven == 0 ? getResources().getColor(
				R.color.report_item_even) : colorEven;
		textColor = textColor == 0 ? getResources().getColor(
				R.color.report_item_info) : textColor;

		// Increments before testing parity, so the first data row after a fresh header (orders =
		// 1) gets colorEven and then rows alternate.
		orders++;
		int resultColor;
		if (orders % 2 == 0) {
			resultColor = colorOdd;
			row.setBackgroundColor(colorOdd);
		} else {
			resultColor = colorEven;
			row.setBackgroundColor(colorEven);
		}

		// 2.意向等级
		TextView willingLevel = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.report_piechart_textview, null);
		willingLevel.setText(willingLevelTmp);
		willingLevel.setBackgroundColor(resultColor);
		willingLevel.setTextColor(textColor);

		// 3.意向等级 人数

		TextView willingCount = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.report_piechart_textview, null);
		willingCount.setText(String.valueOf(count));
		willingCount.setBackgroundColor(resultColor);
		willingCount.setTextColor(textColor);

		// 4.计算比例
		TextView willingAccountedFor = (TextView) LayoutInflater.from(
				getActivity()).inflate(R.layout.report_piechart_textview, null);
		willingAccountedFor.setBackgroundColor(resultColor);
		willingAccountedFor.setTextColor(textColor);
		// A zero total shows "0%". getPercent itself would return an empty string in that case.
		if (totalcount != 0) {
			willingAccountedFor.setText(getPercent(count, totalcount));
		} else {
			willingAccountedFor.setText("0%");
		}

		row.addView(willingLevel);
		row.addView(willingCount);
		row.addView(willingAccountedFor);
		table.addView(row);
	}

	/**
	 * 返回百分数
	 * 
	 * @param x
	 * @param total
	 * @return
	 */
	public String getPercent(int x, int total) {

		String result = "";// 接受百分比的值
		if (total == 0) {
			return "";
		} else {
			XLog.d("xiaoming   " + ((float) x / total));

		}
		new DecimalFormat("0%");
		result = StringUtil.percentFormat((float) x / total);
		return result;
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 饼图中间的文字
	 * 
	 * @return
	 */
	private SpannableString generateCenterSpannableText(String count) {
		// The count on the first line, with the label 意向客户 on the next line.
		SpannableString s = new SpannableString(count + "\n意向客户");
		return s;
	}

	/**
	 * Comparator接口 拼音比较类
	 */
	public class PinyinDtoComparator implements Comparator<WillingLevelDTO> {

		@Override
		public int compare(WillingLevelDTO o1, WillingLevelDTO o2) {
			int r = -1;
			String firstLetter1;
			String firstLetter2;
			try {
				firstLetter1 = StringUtil.getFirstPinYin(o1.getName());
				firstLetter2 = StringUtil.getFirstPinYin(o2.getName());
			} catch (Exception ex) {
				return r;
			}

			if (firstLetter1.equals(firstLetter2)) {
				r = 0;
			} else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
				r = 1;
			} else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
				r = -1;
			} else {
				r = firstLetter1.compareTo(firstLetter2);
			}
			return r;
		}
	}

	/**
	 * Comparator接口 拼音比较类
	 */
	public class PinyinComparator implements Comparator<WillingLevel> {
		@Override
		public int compare(WillingLevel o1, WillingLevel o2) {
			int r = -1;
			String firstLetter1;
			String firstLetter2;
			try {
				firstLetter1 = StringUtil.getFirstPinYin(o1.getName());
				firstLetter2 = StringUtil.getFirstPinYin(o2.getName());
			} catch (Exception ex) {
				return r;
			}

			if (firstLetter1.equals(firstLetter2)) {
				r = 0;
			} else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
				r = 1;
			} else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
				r = -1;
			} else {
				r = firstLetter1.compareTo(firstLetter2);
			}
			return r;
		}
	}

	/**
	 * 自定义格式化饼图的标签，使其显示整数
	 */
	public class MyFormatter implements ValueFormatter {
		DecimalFormat mFormat;

		public MyFormatter() {
			mFormat = new DecimalFormat("0");
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int i,
				ViewPortHandler viewPortHandler) {
			return mFormat.format(value);
		}

	}

	/**
	 * Nine slice colors. Both the pie entries and the dataset cycle through them by index.
	 */
	public static final int[] VORDIPLOM_COLORS = { Color.rgb(46, 199, 201),
			Color.rgb(192, 161, 254), Color.rgb(0, 162, 252),
			Color.rgb(250, 114, 82), Color.rgb(250, 193, 82),
			Color.rgb(113, 204, 254), Color.rgb(116, 113, 254),
			Color.rgb(250, 118, 220), Color.rgb(250, 222, 93), };

	/**
	 * Circle images for the list rows, indexed position % 9 so that each row uses the same index
	 * as its slice.
	 */
	public static final int[] VORDIPLOM_COLORS_IMG = {
			R.drawable.common_circle_1, R.drawable.common_circle_2,
			R.drawable.common_circle_3, R.drawable.common_circle_4,
			R.drawable.common_circle_5, R.drawable.common_circle_6,
			R.drawable.common_circle_7, R.drawable.common_circle_8,
			R.drawable.common_circle_9, };

	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<String>> {

		/**
		 * Replaces items before parsing. If parsing throws, items stays as a fresh and possibly
		 * partly filled list, and only the error text is shown.
		 */
		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			XLog.d("LoadCallback list->" + response);
			// 隐藏Loading
			dismissLoadingView();
			try {
				items = new ArrayList<>();
				// 解析返回得到的JSON数据
				Gson gson = Constants.GSON_SDF;
				Type type = new TypeToken<Page<WillingLevelReportDTO>>() {
				}.getType();
				Page<WillingLevelReportDTO> page = (Page<WillingLevelReportDTO>) NBSGsonInstrumentation
						.fromJson(gson, response.getData(), type);
				for (WillingLevelReportDTO item : page.getData()) {
					items.add(item);
				}
				// The page total becomes the percentage denominator used in setData and in the
				// adapter.
				itemsCount = page.getTotal().intValue();
				// setData must run before setListView because it sets customerTotalCount, which
				// the adapter divides by.
				setData();
				setListView();
			} catch (Exception ex) {
				Log.e("ReportWillingLevel", "LoadCallback parse failed", ex);
				textViewEmpty.setVisibility(View.VISIBLE);
				textViewEmpty.setText("数据异常");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// 将Loading隐藏
			dismissLoadingView();

			// On failure the previous items and chart are left as they were; a toast appears only
			// when the server sent a message.
			if (!TextUtils.isEmpty(strMsg)) {
				// 弹出Toast提示
				UIUtil.toastLong(strMsg);
			}
		}
	}

	/** *显示VIEW 的界面 */
	private void setListView() {
		// The adapter is created once and then only notified, because it reads the items field
		// directly. Replacing items in the callback is enough for a refresh.
		if (listAdapter == null) {
			listAdapter = new MyAdapter(getActivity());
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	/** * 意向等级列表的Adapter */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// items is assigned before this adapter is first created, because setListView only
			// runs from the success callback.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the report row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views. The ViewHolder stored as the tag avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.report_willing_level_item, null);
				holder = new ViewHolder();
				holder.willinglevelName = (TextView) convertView
						.findViewById(R.id.tv_willing_level_name);
				holder.willinglevelNum = (TextView) convertView
						.findViewById(R.id.tv_willing_level_num);
				holder.willinglevelRate = (TextView) convertView
						.findViewById(R.id.tv_willing_level_rate);
				holder.willinglevelImageView = (ImageView) convertView
						.findViewById(R.id.img_willinglevel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A blank level name is shown as 未知. A null count shows "0" and "0%".
			if (StringUtil.isNotEmpty(items.get(position).getWillingLevel())) {
				holder.willinglevelName.setText(items.get(position).getWillingLevel());
			} else {
				holder.willinglevelName.setText("未知");
			}

			if (items.get(position).getCount() != null) {
				holder.willinglevelNum.setText(items.get(position).getCount()
						+ "");
			} else {
				holder.willinglevelNum.setText("0");
			}

			if (items.get(position).getCount() != null) {
				// When customerTotalCount is 0, getPercent returns an empty string, so the rate
				// cell is blank.
				holder.willinglevelRate
						.setText(getPercent(items.get(position).getCount(),
								customerTotalCount));
			} else {
				holder.willinglevelRate.setText("0%");
			}

			// 设置图片
			holder.willinglevelImageView.setImageResource(VORDIPLOM_COLORS_IMG[position
					% lenCorors]);

			return convertView;
		}

		/**
		 * Caches the four child views of one list row so that recycled views can be filled without
		 * another lookup.
		 */
		public final class ViewHolder {
			public ImageView willinglevelImageView;
			public TextView willinglevelName;
			public TextView willinglevelNum;
			public TextView willinglevelRate;
		}
	}

}
