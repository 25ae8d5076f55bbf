/*
 * Maps a server template onto a local Sms: _id is stored as the remote id, the text fields and
 * flags are copied over, and the result is marked synced.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.Sms;

import java.util.Date;

/**
 * Transfer object for an SMS template, converted by toSms into a synced local template.
 */
public class SmsDTO {
    private String _id;
    private String title;
    private String content;
    private String signature;
    private boolean isEditOnly;
    private boolean isSystem;
    private Date createdOn;

    public Sms toSms() {
        Sms sms = new Sms();
        sms.setRemoteId(_id);
        sms.setTitle(title);
        sms.setContent(content);
        sms.setSignature(signature);
        sms.setIsEditOnly(isEditOnly);
        sms.setIsSystem(isSystem);
        sms.setCreatedOn(createdOn);
        // A template read from the server already matches the server copy, so it starts out
        // synced.
        sms.setIsSync(true);
        return sms;
    }
}
