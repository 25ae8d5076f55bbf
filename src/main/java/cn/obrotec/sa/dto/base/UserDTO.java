/*
 * Holds a user record with nested company and profile objects and flattens it into a User entity
 * through toUser. The identifier is kept in two fields: set_id writes both, setId only the
 * explicit one, and getId prefers the explicit one. toUser reads profile data first when present,
 * falling back to the top-level name. It then copies company details and encodes roles as JSON
 * text before copying the remaining flags.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class UserDTO {
    private String _id;
    private String id;
    private String name;
    private CompanyDTO company;
    private ProfileDTO profile;
    private String[] roles;
    private String monitorLevel;
    private Date lastActionOn;
    private String openId;
    private boolean useIpPhone;
    private String openModule;
    private Boolean marketWechatValid;
    private Boolean isSetTryCarInfo;    //   是否填写过试驾信息
    private Boolean mobileLogSwicth;    //   是否记录应用耗时

    /**
     * User.id comes from getId, so it is the explicit id when one was set and _id otherwise.
     */
    public User toUser(){
        User user = new User();
        user.setId(getId());

        // With a profile, name and contact details come from it; sex and email are turned from
        // null into an empty string, while phone, image, name and duties are copied as they are.
        if(profile!=null){
            user.setPhone(profile.getPhone());
            user.setImage(profile.getImage());
            user.setName(profile.getName());
            user.setDuties(profile.getDuties());
            user.setSex(profile.getSex()==null?"":profile.getSex());
            // Because birthday is written again unconditionally two lines below, the entity ends
            // with the profile's birthday even when it is null.
            if(profile.getBirthday()!=null){
                user.setBirthday(profile.getBirthday());
            }
            user.setEmail(profile.getEmail()==null?"":profile.getEmail());
            user.setBirthday(profile.getBirthday());
        }else{
            user.setName(getName());
        }
        // Without a company, no company fields are written; the company id is read through the
        // company's get_id.
        if(company!=null){
            user.setCompanyId(company.get_id());
            user.setCompanyName(company.getName());
            user.setCompanyProvince(company.getProvince());
            user.setCompanyCity(company.getCity());
            user.setCompanyType(company.getCompanyType());
            user.setCompanyUserType(company.getUserType());
        }
        user.setMonitorLevel(monitorLevel);

        // Roles are stored as a JSON array string built with Gson, e.g. {"admin","sales"} becomes
        // ["admin","sales"]; a null or empty array leaves roles unset.
        if(getRoles()!=null && getRoles().length>0){
            JsonArray array = new JsonArray();
            for(String role:getRoles()){
                JsonPrimitive jsonObject = new JsonPrimitive(role);
                array.add(jsonObject);
            }
            user.setRoles(array.toString());
        }
        // openid is only written when present, so a null openId never overwrites whatever the new
        // User holds.
        if(getOpenId()!=null){
            user.setOpenid(getOpenId());
        }
        user.setUseIpPhone(isUseIpPhone());
        user.setOpenModule(getOpenModule());
        user.setMarketWechatValid(getMarketWechatValid());
        user.setIsSetTryCarInfo(getSetTryCarInfo());
        return user;
    }
    public boolean isUseIpPhone() {
        return useIpPhone;
    }

    public void setUseIpPhone(boolean useIpPhone) {
        this.useIpPhone = useIpPhone;
    }
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
        this.id = id;
    }

    public String getId() {
        return id==null?_id:id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CompanyDTO getCompany() {
        return company;
    }

    public void setCompany(CompanyDTO company) {
        this.company = company;
    }

    public ProfileDTO getProfile() {
        return profile;
    }

    public void setProfile(ProfileDTO profile) {
        this.profile = profile;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public String getMonitorLevel() {
        return monitorLevel;
    }

    public void setMonitorLevel(String monitorLevel) {
        this.monitorLevel = monitorLevel;
    }

    public Date getLastActionOn() {
        return lastActionOn;
    }

    public void setLastActionOn(Date lastActionOn) {
        this.lastActionOn = lastActionOn;
    }

    public String getOpenModule() {
        return openModule;
    }

    public void setOpenModule(String openModule) {
        this.openModule = openModule;
    }

    public Boolean getMarketWechatValid() {
        return marketWechatValid;
    }

    public void setMarketWechatValid(Boolean marketWechatValid) {
        this.marketWechatValid = marketWechatValid;
    }

    public Boolean getSetTryCarInfo() {
        return isSetTryCarInfo;
    }

    public void setSetTryCarInfo(Boolean setTryCarInfo) {
        isSetTryCarInfo = setTryCarInfo;
    }

    public Boolean getMobileLogSwicth() {
        return mobileLogSwicth;
    }

    public void setMobileLogSwicth(Boolean mobileLogSwicth) {
        this.mobileLogSwicth = mobileLogSwicth;
    }
}
