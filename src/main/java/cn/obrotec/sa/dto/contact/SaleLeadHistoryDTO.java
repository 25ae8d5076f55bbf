/*
 * Read-only view of one contact with a sale lead: when it happened, why, what was noted, which
 * user made it by id and name, and an optional voice recording.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.dto.contact.history.VoiceRecordSaleLeadDTO;

import java.util.Date;

/**
 * One contact record of a sale lead, with its voice recording if any.
 */
public class SaleLeadHistoryDTO {
    private Date contactOn;
    private String reason;
    private String description;
    private String userId;
    private String userName;
    private VoiceRecordSaleLeadDTO voiceRecord;

    public Date getContactOn() {
        return contactOn;
    }

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public VoiceRecordSaleLeadDTO getVoiceRecord() {
        return voiceRecord;
    }
}
