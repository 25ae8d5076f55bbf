/*
 * Same week row as FinishDateAdapter, overriding only usable. A day is allowed unless it falls
 * before DateUtil.getTomorrowZero(), so unselected earlier days are drawn grey.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.res.Resources;

import cn.obrotec.sa.util.DateUtil;

import java.util.Date;

/**
 * One week of the future-task calendar, laid out as FinishDateAdapter's; only days from tomorrow on
 * can be picked.
 */
public class FutureDateAdapter extends FinishDateAdapter {

    public FutureDateAdapter(Context context, Resources rs, int year, int month, int week, int weeksOfMonth,
                             int selectPosition, boolean isStart, String today) {
        super(context, rs, year, month, week, weeksOfMonth, selectPosition, isStart, today);
    }

    @Override
    protected boolean usable(Date day) {
        return !day.before(DateUtil.getTomorrowZero());
    }
}
