/*
 * The outer class holds no fields; only the nested DataBean carries data.
 */
package cn.obrotec.sa.dto.base;

/**
 * Test drives counted on the dashboard; DataBean is one test-driving person.
 */
public class TestDriveCountDTO {

    /**
     * custId is null while no customer card exists; saleLeadId is set when the person is a lead.
     */
    public static class DataBean {
        private String name;
        private String carType;
        private String custId;
        private String saleLeadId;
        private String custPhone;
        private String custProperty;

        public String getName() {
            return name;
        }

        public String getCarType() {
            return carType;
        }

        public String getCustId() {
            return custId;
        }

        public String getSaleLeadId() {
            return saleLeadId;
        }

        public String getCustPhone() {
            return custPhone;
        }

        public String getCustProperty() {
            return custProperty;
        }
    }
}
