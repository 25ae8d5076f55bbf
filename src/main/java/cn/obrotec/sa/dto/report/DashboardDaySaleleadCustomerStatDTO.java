/*
 * The outer class only serves as a namespace. Its DetailInfo holds either a new customer or a new
 * lead, and which fields are filled is what tells the two apart.
 */
package cn.obrotec.sa.dto.report;

/**
 * The day's new leads or new customers; DetailInfo is one of them.
 */
public class DashboardDaySaleleadCustomerStatDTO {

    /**
     * A new customer fills the customer fields; a new lead fills _id, name and phone.
     */
    public static class DetailInfo {
        private String _id;
        private String name;
        private String phone;
        /**
         * customerName and customerPhone are separate from name and phone, so a reader must check
         * which pair is set rather than assume one of them.
         */
        private String customerName;
        private String customerPhone;
        /**
         * mergeSource, willingLevel and modelStat are kept as raw strings; nothing here parses or
         * checks them.
         */
        private String mergeSource;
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

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerPhone() {
            return customerPhone;
        }

        public String getMergeSource() {
            return mergeSource;
        }

        public String getWillingLevel() {
            return willingLevel;
        }

        public String getModelStat() {
            return modelStat;
        }
    }
}
