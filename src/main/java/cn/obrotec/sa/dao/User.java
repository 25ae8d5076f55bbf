/*
 * Holds one row of the USER table: a String id, profile and company strings, three Boolean flags
 * and a birthday Date. UserDao fills it through the 21-argument constructor in column order and
 * through the setters when refreshing an existing object. Unlike the other entities here, its key
 * is a String set by the caller, not a number generated on insert. Every field is a String,
 * Boolean or Date, all of which are Serializable, so the whole object can go through Java
 * serialization.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "USER".
 */
public class User implements java.io.Serializable {

    /**
     * Primary key; UserDao's table declares it NOT NULL and never generates it, so it has to be
     * set before the entity is inserted.
     */
    private String id;
    private String name;
    private String phone;
    private String image;
    private String companyId;
    private String companyName;
    private String monitorLevel;
    private String roles;
    private String openid;
    /**
     * Tri-state: null is stored as NULL, true as 1 and false as 0 by UserDao, so callers must
     * handle null rather than unboxing directly.
     */
    private Boolean useIpPhone;
    private String companyUserType;
    private String companyProvince;
    private String companyCity;
    private String companyType;
    private String duties;
    private String sex;
    private String email;
    /**
     * Persisted by UserDao as INTEGER milliseconds since the epoch; null is stored as NULL.
     */
    private java.util.Date birthday;
    private String openModule;
    /**
     * Like useIpPhone and isSetTryCarInfo, this Boolean may be null, which unboxing would turn
     * into a NullPointerException.
     */
    private Boolean marketWechatValid;
    private Boolean isSetTryCarInfo;

    public User() {
    }

    /**
     * Parameter order equals UserDao's column order 0 to 20, and UserDao.readEntity passes cursor
     * values positionally, so reordering or inserting a parameter here shifts values into the
     * wrong fields without any compile error when the types match.
     */
    public User(String id, String name, String phone, String image, String companyId, String companyName, String monitorLevel, String roles, String openid, Boolean useIpPhone, String companyUserType, String companyProvince, String companyCity, String companyType, String duties, String sex, String email, java.util.Date birthday, String openModule, Boolean marketWechatValid, Boolean isSetTryCarInfo) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.image = image;
        this.companyId = companyId;
        this.companyName = companyName;
        this.monitorLevel = monitorLevel;
        this.roles = roles;
        this.openid = openid;
        this.useIpPhone = useIpPhone;
        this.companyUserType = companyUserType;
        this.companyProvince = companyProvince;
        this.companyCity = companyCity;
        this.companyType = companyType;
        this.duties = duties;
        this.sex = sex;
        this.email = email;
        this.birthday = birthday;
        this.openModule = openModule;
        this.marketWechatValid = marketWechatValid;
        this.isSetTryCarInfo = isSetTryCarInfo;
    }

    public String getId() {
        return id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMonitorLevel() {
        return monitorLevel;
    }

    public void setMonitorLevel(String monitorLevel) {
        this.monitorLevel = monitorLevel;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public Boolean getUseIpPhone() {
        return useIpPhone;
    }

    public void setUseIpPhone(Boolean useIpPhone) {
        this.useIpPhone = useIpPhone;
    }

    public String getCompanyUserType() {
        return companyUserType;
    }

    public void setCompanyUserType(String companyUserType) {
        this.companyUserType = companyUserType;
    }

    public String getCompanyProvince() {
        return companyProvince;
    }

    public void setCompanyProvince(String companyProvince) {
        this.companyProvince = companyProvince;
    }

    public String getCompanyCity() {
        return companyCity;
    }

    public void setCompanyCity(String companyCity) {
        this.companyCity = companyCity;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getDuties() {
        return duties;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this User's
     * birthday too.
     */
    public java.util.Date getBirthday() {
        return birthday;
    }

    /**
     * Keeps the given Date object as is; later changes to it by the caller show up in this User.
     */
    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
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

    public Boolean getIsSetTryCarInfo() {
        return isSetTryCarInfo;
    }

    public void setIsSetTryCarInfo(Boolean isSetTryCarInfo) {
        this.isSetTryCarInfo = isSetTryCarInfo;
    }

}
