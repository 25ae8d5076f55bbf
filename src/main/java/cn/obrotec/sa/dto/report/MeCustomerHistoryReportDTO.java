/*
 * One row of the user's customer assignment history: the customer, when and why it was assigned,
 * which operator did it, and the car type as a series of names.
 */
package cn.obrotec.sa.dto.report;

import java.util.Date;

/**
 * One customer assigned to the user: when, why, by whom, and the car type (brand, model...).
 */
public class MeCustomerHistoryReportDTO {
    private String customerId;
    private String customerName;
    private Date createdOn;
    private String assignReason;
    private String operatorName;
    /**
     * Runs from broad to narrow, brand first and then model, so index 0 is the broadest name.
     */
    private String[] carType;

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getAssignReason() {
        return assignReason;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String[] getCarType() {
        return carType;
    }
}
