/*
 * One dialog line with its text and time.
 */
package cn.obrotec.sa.dto.store;

import java.util.Date;

/**
 * One message of a WeChat store dialog; fromUser tells a customer's message from the store's.
 */
public class WechatStoreDialogMsgDTO {
    private String message;
    /**
     * A primitive, so an absent value reads as false, which counts the message as the store's own.
     */
    private boolean fromUser;
    private Date createdOn;

    public String getMessage() {
        return message;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
