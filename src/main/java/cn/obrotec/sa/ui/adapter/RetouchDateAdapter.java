/*
 * Works out the seven day numbers of one calendar row arithmetically with SpecialCalendar,
 * together with the year and month each cell belongs to. The constructor computes everything and
 * picks the initial selection. getView draws the selected cell white on the main colour and, among
 * the others, today's cell in the main colour; after setSeclection the caller must redraw.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrotec.sa.util.SpecialCalendar;

import com.bqhs.sa.R;

/**
 * 周日期条：某月第 week 行（从1开始，星期日在第0列）的七天。行首行尾不足的格子取上月或下月的日期，
 * 每格的年月由 getCurrentYear/getCurrentMonth 按列给出。今天所在的格子按 today（年月日直接拼接，
 * 不补零）认出。
 */
public class RetouchDateAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private String[] dayNumbers = new String[7];
    private int[] years = new int[7];
    private int[] months = new int[7];
    private int todayPosition = -1;
    private int clickTemp;

    /**
     * numOfWeeks and isStart describe the row the caller computed; the cells are worked out from
     * year, month and week alone. The selection starts on today's cell when the row holds today,
     * otherwise on selectPosition.
     */
    public RetouchDateAdapter(Context context, Resources resources, int year, int month, int week, int numOfWeeks,
                              int selectPosition, boolean isStart, String today) {
        this.context = context;
        this.resources = resources;
        SpecialCalendar sc = new SpecialCalendar();
        // firstDay is the column of the month's first day and days is the month's length. The
        // previous month's length numbers the leading cells, with January wrapping to December of
        // the year before.
        int firstDay = sc.getWeekdayOfMonth(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        int preYear = month == 1 ? year - 1 : year;
        int preMonth = month == 1 ? 12 : month - 1;
        int preDays = sc.getDaysOfMonth(sc.isLeapYear(preYear), preMonth);
        for (int i = 0; i < 7; i++) {
            // Each cell's day is offset from the month's first day by its column. For example,
            // firstDay 3, week 1, i 0 gives 0 + 0 - 3 + 1 = -2, which becomes 28 after adding a
            // 30-day previous month, while i 3 gives 1.
            int day = (week - 1) * 7 + i - firstDay + 1;
            years[i] = year;
            months[i] = month;
            if (day < 1) {
                day += preDays;
                years[i] = preYear;
                months[i] = preMonth;
            } else if (day > days) {
                day -= days;
                years[i] = month == 12 ? year + 1 : year;
                months[i] = month == 12 ? 1 : month + 1;
            }
            dayNumbers[i] = String.valueOf(day);
            // today may be null here; the key uses the unpadded day number, so it must match
            // today's unpadded form exactly.
            if (today != null && today.equals("" + years[i] + months[i] + day)) {
                todayPosition = i;
            }
        }
        // todayPosition keeps -1 as the not-found mark, so this choice can tell a missing today
        // apart from column 0.
        clickTemp = todayPosition >= 0 ? todayPosition : selectPosition;
    }

    public String[] getDayNumbers() {
        return dayNumbers;
    }

    /**
     * Today's column, or 0 when this row does not hold today.
     */
    public int getTodayPosition() {
        return todayPosition >= 0 ? todayPosition : 0;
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
        return dayNumbers.length;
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
        // Anything other than a TextView is replaced by a new one instead of being cast.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 12, 0, 12);
        textView.setText(dayNumbers[position]);
        if (position == clickTemp) {
            textView.setTextColor(resources.getColor(R.color.white));
            textView.setBackgroundColor(resources.getColor(R.color.main));
        } else {
            textView.setTextColor(resources.getColor(position == todayPosition ? R.color.main : R.color.black));
            textView.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        return textView;
    }
}
