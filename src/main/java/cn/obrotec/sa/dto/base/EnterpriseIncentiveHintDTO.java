/*
 * Holds a status string and a toast message text as plain properties, with no logic or validation.
 */
package cn.obrotec.sa.dto.base;

public class EnterpriseIncentiveHintDTO {

    private String status;
    private String toastMsg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToastMsg() {
        return toastMsg;
    }

    public void setToastMsg(String toastMsg) {
        this.toastMsg = toastMsg;
    }
}
