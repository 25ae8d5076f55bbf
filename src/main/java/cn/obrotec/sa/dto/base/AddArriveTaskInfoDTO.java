/*
 * Three nested read-only holders: the page lists DataBean arrivals, and each arrival holds one
 * CustomerBean. None of the classes assigns its own fields, so each field keeps its default, null
 * or 0, unless it is filled from outside.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One page of the store arrivals: the total count and the arrivals, each with its customer.
 */
public class AddArriveTaskInfoDTO {
    /**
     * total is kept apart from data, so it need not equal data.size(). An absent value reads as 0.
     */
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    /**
     * Returns the list itself, which is null if it was never filled.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * One arrival. arriveOn and leaveOn are epoch milliseconds, 0 when unset.
     */
    public static class DataBean {
        private CustomerBean customer;
        private long arriveOn;
        private long leaveOn;
        /**
         * isRetained is text, not a boolean, and the class fixes no values for it.
         */
        private String isRetained;
        private String mergeSource;
        private String saleEventId;

        public CustomerBean getCustomer() {
            return customer;
        }

        public long getArriveOn() {
            return arriveOn;
        }

        public long getLeaveOn() {
            return leaveOn;
        }

        public String getIsRetained() {
            return isRetained;
        }

        public String getMergeSource() {
            return mergeSource;
        }

        public String getSaleEventId() {
            return saleEventId;
        }

        /**
         * A short customer record in which every field is text, willingLevel included.
         */
        public static class CustomerBean {
            private String _id;
            private String name;
            private String phone;
            private String willingLevel;
            private String modelStat;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getWillingLevel() {
                return willingLevel;
            }

            public String getModelStat() {
                return modelStat;
            }
        }
    }
}
