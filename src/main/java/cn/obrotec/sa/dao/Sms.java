/*
 * Holds one row of the SMS table as nine nullable fields, with plain getters and setters and no
 * logic. Every field uses a wrapper or reference type, so null stands for a value that is not set.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "SMS".
 */
public class Sms {

    /**
     * A numeric Long id, unlike the text keys of Serial; it stays null until assigned.
     */
    private Long id;
    /**
     * A second identifier, kept as text next to the numeric id.
     */
    private String remoteId;
    private String title;
    private String content;
    private String signature;
    private Boolean isEditOnly;
    /**
     * The setter and constructor store the given Date reference without copying it, so later
     * changes to that Date object show through this entity.
     */
    private java.util.Date createdOn;
    private Boolean isSystem;
    private Boolean isSync;

    public Sms() {
    }

    /**
     * Arguments are assigned in declaration order, and any of them may be null.
     */
    public Sms(Long id, String remoteId, String title, String content, String signature, Boolean isEditOnly, java.util.Date createdOn, Boolean isSystem, Boolean isSync) {
        this.id = id;
        this.remoteId = remoteId;
        this.title = title;
        this.content = content;
        this.signature = signature;
        this.isEditOnly = isEditOnly;
        this.createdOn = createdOn;
        this.isSystem = isSystem;
        this.isSync = isSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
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

    public Boolean getIsEditOnly() {
        return isEditOnly;
    }

    public void setIsEditOnly(Boolean isEditOnly) {
        this.isEditOnly = isEditOnly;
    }

    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public Boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

}
