/*
 * Summarizes one WeChat store conversation for a list: the store's id, name and image, its latest
 * message and that message's time, and the unread flag.
 */
package cn.obrotec.sa.dto.store;

import java.util.Date;

/**
 * The latest message of one WeChat store conversation, and whether it has unread messages.
 */
public class WechatStoreMessageDTO {
    private String storeId;
    private String name;
    private String image;
    private String message;
    private Date messageOn;
    /**
     * A primitive, so a reply without this field reads as false, meaning everything has been read.
     */
    private boolean hasNoRead;

    public String getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public Date getMessageOn() {
        return messageOn;
    }

    public boolean getHasNoRead() {
        return hasNoRead;
    }
}
