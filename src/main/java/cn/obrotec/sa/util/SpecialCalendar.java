/*
 * Calendar arithmetic for a month grid: leap years, days per month, and the weekday of a month's
 * first and last day, with months numbered from 1.
 */
package cn.obrotec.sa.util;

import java.util.Calendar;

/**
 * 日历计算：闰年、某月天数、某月第一天和最后一天是星期几（星期日为0，星期六为6）
 */
public class SpecialCalendar {

	/**
	 * 是否为闰年
	 */
	public boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is not a leap year because it divides by 100, while 2000 is because
		// it divides by 400.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 某月的总天数，month 从1开始
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
			case 2:
				return isLeapyear ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/**
	 * 某月第一天为星期几，星期日为0
	 */
	public int getWeekdayOfMonth(int year, int month) {
		return getWeekday(year, month, 1);
	}

	/**
	 * 某月最后一天为星期几，星期日为0，星期六为6
	 */
	public int getWeekDayOfLastMonth(int year, int month, int days) {
		return getWeekday(year, month, days);
	}

	private int getWeekday(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear() removes the current time's fields so that only the given date counts; Calendar
		// months start at 0, hence month - 1.
		cal.set(year, month - 1, day);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting one gives 0 to 6; for
		// example 1 February 2024, a Thursday, gives 4.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
