/*
 * Plain mutable holder for the three strings of a reply. It checks nothing, so every field stays
 * null until its setter is called.
 */
package cn.obrotec.sa.ui.bean;

/**
 * A reply being written: id is the contact record's id, commentId the id of the user replied to.
 */
public class Reply {
    private String id;
    private String commentId;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
