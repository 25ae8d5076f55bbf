/*
 * One entry of the feedback thread, either built through the setters or read back. isOpinion tells
 * the user's messages from replies, and type tells text from images. Which of content, icon and
 * image holds data depends on type.
 */
package cn.obrotec.sa.dto.support;

import java.util.Date;

/**
 * One feedback message: isOpinion is true for the user's own message, false for a reply. type is
 * "text" (content) or "image" (icon is the thumbnail, image the full picture).
 */
public class FeedbackDTO {
    /**
     * A primitive, so an unset value is false, which marks the entry as a reply.
     */
    private boolean isOpinion;
    /**
     * For "text", icon and image stay unused; for "image", content does.
     */
    private String type;
    private String content;
    private String icon;
    private String image;
    private Date createdOn;

    public boolean getIsOpinion() {
        return isOpinion;
    }

    public void setIsOpinion(boolean isOpinion) {
        this.isOpinion = isOpinion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
