/*
 * Builds the seven cells of one calendar row from a Calendar walk. The constructor fills the
 * dates, day numbers, years and months once, and getView only draws them. The selected column
 * (clickTemp) is drawn in the main colour. Other cells are black when usable allows the day and
 * grey otherwise, and subclasses change the allowed range by overriding usable.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrotec.sa.util.DateUtil;

import com.bqhs.sa.R;

import java.util.Calendar;
import java.util.Date;

/**
 * One week (Sunday to Saturday) of the finished-task calendar: week 1 of a month is the row that
 * holds its first day, so cells before it belong to the month before and cells after the month's
 * last day to the month after. Days after today can't be picked and are shown grey.
 */
public class FinishDateAdapter extends BaseAdapter {

    private Context context;
    private Resources res;
    private Date[] days = new Date[7];
    private String[] dayNumbers = new String[7];
    private int[] years = new int[7];
    private int[] months = new int[7];
    private int todayPosition = 0;
    private int clickTemp;

    /**
     * today is the day to find, written as year, month and day without padding, e.g. "2024315".
     */
    public FinishDateAdapter(Context context, Resources rs, int year, int month, int week, int weeksOfMonth,
                             int selectPosition, boolean isStart, String today) {
        this.context = context;
        this.res = rs;
        this.clickTemp = selectPosition;
        Calendar c = Calendar.getInstance();
        // clear resets every field, so after set the walk starts at midnight of the month's first
        // day and each cell's Date carries no time of day.
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back to the Sunday of the first row, then forward by whole weeks. For example, a
        // month starting on Wednesday (DAY_OF_WEEK 4) with week 2 moves by 7 - 3 = 4 days, landing
        // on Sunday the 5th.
        c.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 - (c.get(Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < 7; i++) {
            days[i] = c.getTime();
            years[i] = c.get(Calendar.YEAR);
            months[i] = c.get(Calendar.MONTH) + 1;
            dayNumbers[i] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            // The key joins year, month and day with no padding, matching the expected format of
            // today; when no cell matches, todayPosition stays 0.
            if (today.equals("" + years[i] + months[i] + dayNumbers[i])) {
                todayPosition = i;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Whether the day may be picked.
     */
    protected boolean usable(Date day) {
        // A day is allowed unless it lies after the moment DateUtil.getTodayZero() returns.
        return !day.after(DateUtil.getTodayZero());
    }

    public String[] getDayNumbers() {
        return dayNumbers;
    }

    /**
     * The position of today in this week, 0 when the week doesn't hold it.
     */
    public int getTodayPosition() {
        return todayPosition;
    }

    public int getCurrentYear(int position) {
        return years[position];
    }

    public int getCurrentMonth(int position) {
        return months[position];
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return dayNumbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a TextView made here, so every property is set again on
        // each call.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 16, 0, 16);
        textView.setText(dayNumbers[position]);
        if (position == clickTemp) {
            textView.setBackgroundColor(res.getColor(R.color.main));
            textView.setTextColor(res.getColor(R.color.white));
        } else {
            textView.setBackgroundColor(res.getColor(R.color.white));
            textView.setTextColor(res.getColor(usable(days[position]) ? R.color.black : R.color.finish_week_color));
        }
        return textView;
    }
}
