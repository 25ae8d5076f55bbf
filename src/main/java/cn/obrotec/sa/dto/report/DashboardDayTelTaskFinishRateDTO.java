/*
 * The outer class only serves as a namespace for DetailInfo, which is one row of the call-back
 * task list.
 */
package cn.obrotec.sa.dto.report;

/**
 * The day's call-back tasks and how far they are done; DetailInfo is one task.
 */
public class DashboardDayTelTaskFinishRateDTO {

    /**
     * One call-back task: the customer's name and willing level, where the task came from, its
     * status and the saleEventId of the customer's sale event.
     */
    public static class DetailInfo {
        private String customerName;
        private String willingLevel;
        private String source;
        private String status;
        private String saleEventId;

        public String getCustomerName() {
            return customerName;
        }

        public String getWillingLevel() {
            return willingLevel;
        }

        public String getSource() {
            return source;
        }

        public String getStatus() {
            return status;
        }

        public String getSaleEventId() {
            return saleEventId;
        }
    }
}
