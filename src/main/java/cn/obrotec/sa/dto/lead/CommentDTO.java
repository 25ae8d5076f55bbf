/*
 * Carries one comment on a contact record and is Serializable, so comments can be passed around
 * whole. The commenter's id, name and icon, the record id, the text and the time have setters, so
 * a client can build a comment itself. _id, commentId and nameTo have no setters, so code outside
 * the class cannot set them.
 */
package cn.obrotec.sa.dto.lead;

import java.io.Serializable;
import java.util.Date;

/**
 * One comment on a contact record. id is the commenter's user id, commentId the comment's own
 * id (used to delete it), nameTo the name of the user replied to.
 */
public class CommentDTO implements Serializable {
    private String _id;
    /**
     * Holds a user id, so two comments by the same user share it; use commentId, not id, to tell
     * comments apart.
     */
    private String id;
    private String commentId;
    private String historyId;
    private String createdById;
    private String name;
    private String nameTo;
    private String icon;
    private String comment;
    private Date createdOn;

    public String get_id() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameTo() {
        return nameTo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
