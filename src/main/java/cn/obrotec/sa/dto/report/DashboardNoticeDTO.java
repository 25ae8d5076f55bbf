/*
 * Maps a dashboard notice from its data-transfer form into the DashboardNotice entity. Two
 * overloads copy the same fields, apply the same null default for isDelete, mark the entity as
 * synced and bind it to the logged-in user. The second overload also records a notice flag. A
 * change to the shared mapping must be made in both methods.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DashboardNotice;

import java.util.Date;

public class DashboardNoticeDTO {
    private String _id;
    private String content;
    private String msgType;
    /**
     * Nullable wrapper types, but only isDelete gets a default during conversion. isRead is passed
     * through as it is, including null.
     */
    private Boolean isRead;
    private Boolean isDelete;
    private Date createdOn;
    private String timeDiff;
    private String title;
    private Integer total;

    /**
     * Calls App.getLoginUser() twice and dereferences it for the id, so a user must be logged in
     * before conversion. The entity's noticeFlag is not set by this overload.
     */
    public DashboardNotice toDashboardNotice(){
        DashboardNotice dashboardNotice = new DashboardNotice();
        dashboardNotice.setContent(getContent());
        dashboardNotice.setCreatedOn(getCreatedOn());
        dashboardNotice.setId(this.get_Id());
        // A null isDelete becomes false, so the entity always receives a non-null value. For
        // example, an incoming record that omits isDelete is stored as not deleted.
        if(this.getIsDelete() != null) {
            dashboardNotice.setIsDelete(this.getIsDelete());
        }else{
            dashboardNotice.setIsDelete(false);
        }
        dashboardNotice.setIsRead(this.getIsRead());
        dashboardNotice.setMsgType(this.getMsgType());
        dashboardNotice.setTimeDiff(this.getTimeDiff());
        dashboardNotice.setTotal(this.getTotal());
        // Always set to true for notices built from this DTO, whatever the incoming data says.
        dashboardNotice.setIsSync(true);
        dashboardNotice.setUserId(App.getLoginUser().getId());
        dashboardNotice.setUser(App.getLoginUser());
        dashboardNotice.setTitle(getTitle());
        return dashboardNotice;
    }


    /**
     * Same mapping as the no-argument overload, plus setNoticeFlag with the given value, which is
     * stored as it is, null included.
     */
    public DashboardNotice toDashboardNotice(String noticeFlag){
        DashboardNotice dashboardNotice = new DashboardNotice();
        dashboardNotice.setContent(getContent());
        dashboardNotice.setCreatedOn(getCreatedOn());
        dashboardNotice.setId(this.get_Id());
        if(this.getIsDelete() != null) {
            dashboardNotice.setIsDelete(this.getIsDelete());
        }else{
            dashboardNotice.setIsDelete(false);
        }
        dashboardNotice.setIsRead(this.getIsRead());
        dashboardNotice.setMsgType(this.getMsgType());
        dashboardNotice.setTimeDiff(this.getTimeDiff());
        dashboardNotice.setTotal(this.getTotal());
        dashboardNotice.setIsSync(true);
        dashboardNotice.setUserId(App.getLoginUser().getId());
        dashboardNotice.setUser(App.getLoginUser());
        dashboardNotice.setTitle(getTitle());
        dashboardNotice.setNoticeFlag(noticeFlag);
        return dashboardNotice;
    }


    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Accessor names are get_Id/set_Id with a capital I, unlike get_id in the history DTO. Each
     * class must be called with its own spelling.
     */
    public String get_Id() {
        return _id;
    }

    public void set_Id(String _id) {
        this._id = _id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
