/*
 * Compares the user's monthly count with the store's average and highest, and splits the count by
 * state; each DetailNum gives one state's count and share.
 */
package cn.obrotec.sa.dto.report;

import java.util.List;

/**
 * The month's new customers or leads: the user's count against the store's average and highest,
 * and the split by state.
 */
public class DashboardMonthSaleleadCustomerStatDTO {
    private int myCount;
    /**
     * A double because the average of integer counts can be fractional; for example, counts 7 and
     * 8 average to 7.5.
     */
    private double avgCount;
    private int highestCount;
    private List<DetailNum> data;

    public int getMyCount() {
        return myCount;
    }

    public double getAvgCount() {
        return avgCount;
    }

    public int getHighestCount() {
        return highestCount;
    }

    public List<DetailNum> getData() {
        return data;
    }

    /**
     * One state with its count and share (0..1).
     */
    public static class DetailNum {
        private String name;
        private int count;
        /**
         * A fraction, not a percent: 0.25 means a quarter, so multiply by 100 before showing it as
         * a percentage.
         */
        private double percent;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public double getPercent() {
            return percent;
        }
    }
}
