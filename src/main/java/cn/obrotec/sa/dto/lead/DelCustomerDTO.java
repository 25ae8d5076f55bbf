/*
 * Names a server-side removal by its sale event id alone, with no customer fields.
 */
package cn.obrotec.sa.dto.lead;

/**
 * A customer removed on the server, named by its sale event id.
 */
public class DelCustomerDTO {
    private String saleEventId;

    public String getSaleEventId() {
        return saleEventId;
    }
}
