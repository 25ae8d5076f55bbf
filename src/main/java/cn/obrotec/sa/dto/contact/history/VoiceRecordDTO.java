/*
 * Carries a voice recording's name, duration, play URL and upload flag, and turns them into a new
 * VoiceRecord entity.
 */
package cn.obrotec.sa.dto.contact.history;

import cn.obrotec.sa.dao.VoiceRecord;

public class VoiceRecordDTO {
    private String name;
    private Integer duration;
    private String playurl;
    private Boolean isUploaded;

    /**
     * Builds a fresh VoiceRecord on each call and copies the four fields as they are, nulls
     * included. The entity's playUrl is taken from the lower-case playurl field, and
     * setIsSync(true) marks every result as synced whatever the DTO holds.
     */
    public VoiceRecord toVoiceRecord() {
        VoiceRecord vr = new VoiceRecord();
        vr.setName(getName());
        vr.setDuration(getDuration());
        vr.setIsUploaded(getIsUploaded());
        vr.setPlayUrl(getPlayurl());
        vr.setIsSync(true);
        return vr;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean uploaded) {
        isUploaded = uploaded;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }
}
