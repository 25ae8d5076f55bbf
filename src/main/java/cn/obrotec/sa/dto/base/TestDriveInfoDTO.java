/*
 * Read-only page holder: no field is assigned in either class, so each keeps its default unless it
 * is filled from outside.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One page of test-drive agreements. answerUrl and questionUrl are prefixes to which an
 * agreement's pactId is appended.
 */
public class TestDriveInfoDTO {
    /**
     * total is separate from data.size() and reads 0 when absent.
     */
    private int total;
    private String answerUrl;
    private String questionUrl;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One agreement. createdOn is epoch milliseconds; answerId is null until feedback is given.
     */
    public static class DataBean {
        private String pactId;
        /**
         * viewUrl belongs to each agreement, while the two prefixes are shared by the whole page.
         */
        private String viewUrl;
        private String custName;
        private String custId;
        private String custPhone;
        private String saleLeadId;
        private String modelStat;
        private String answerId;
        /**
         * A primitive long, so an absent createdOn reads as 0.
         */
        private long createdOn;

        public String getPactId() {
            return pactId;
        }

        public String getViewUrl() {
            return viewUrl;
        }

        public String getCustName() {
            return custName;
        }

        public String getCustId() {
            return custId;
        }

        public String getCustPhone() {
            return custPhone;
        }

        public String getSaleLeadId() {
            return saleLeadId;
        }

        public String getModelStat() {
            return modelStat;
        }

        public String getAnswerId() {
            return answerId;
        }

        public long getCreatedOn() {
            return createdOn;
        }
    }
}
