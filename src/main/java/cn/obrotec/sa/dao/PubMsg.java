/*
 * Entity for the PUB_MSG table: a message's title, content, signature, publish time, two read
 * flags and a user id, stored under a string id that PubMsgDao uses as the primary key. Every
 * field is a nullable wrapper, and PubMsgDao stores a null as SQL NULL and reads NULL back as
 * null.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "PUB_MSG".
 */
public class PubMsg {

    private String id;
    private String title;
    private String content;
    private String signature;
    /**
     * PubMsgDao stores this as epoch milliseconds in an INTEGER column.
     */
    private java.util.Date publishOn;
    /**
     * Holds three states (true, false or null); PubMsgDao keeps null apart from false by leaving
     * the column NULL.
     */
    private Boolean hasRead;
    private Boolean localHasRead;
    private String userId;

    public PubMsg() {
    }

    public PubMsg(String id, String title, String content, String signature, java.util.Date publishOn, Boolean hasRead, Boolean localHasRead, String userId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.signature = signature;
        this.publishOn = publishOn;
        this.hasRead = hasRead;
        this.localHasRead = localHasRead;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public java.util.Date getPublishOn() {
        return publishOn;
    }

    public void setPublishOn(java.util.Date publishOn) {
        this.publishOn = publishOn;
    }

    public Boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(Boolean hasRead) {
        this.hasRead = hasRead;
    }

    public Boolean getLocalHasRead() {
        return localHasRead;
    }

    public void setLocalHasRead(Boolean localHasRead) {
        this.localHasRead = localHasRead;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
