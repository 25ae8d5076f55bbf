/*
 * Carries a recording file's name, duration, play URL and upload flag for a sales lead and
 * converts them into a VoiceRecord entity.
 */
package cn.obrotec.sa.dto.contact.history;

import cn.obrotec.sa.dao.VoiceRecord;

/**
 * 录音文件
 */
public class VoiceRecordSaleLeadDTO {

    private String fileName;
    private Integer duration;
    private String playurl;
    private Boolean isUploaded;

    /**
     * Works the same way as VoiceRecordDTO.toVoiceRecord, except that the entity's name comes from
     * fileName. Each call builds a new entity, passes null values through unchanged and always
     * marks the result as synced.
     */
    public VoiceRecord toVoiceRecord() {
        VoiceRecord vr = new VoiceRecord();
        vr.setName(getFileName());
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }
}
