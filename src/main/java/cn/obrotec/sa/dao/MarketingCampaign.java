/*
 * Plain data holder for one marketing campaign: string id and name, a nullable default flag, an
 * optional end time and a company id. MarketingCampaignDao keys rows by id and stores endOn as
 * epoch milliseconds and isDefault as 1 or 0.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "MARKETING_CAMPAIGN".
 */
public class MarketingCampaign {

    private String id;
    private String name;
    /**
     * Boxed, so null stays distinct from false and survives a round trip through the DAO as a NULL
     * column.
     */
    private Boolean isDefault;
    /**
     * Only the millisecond value is persisted, so rows read back hold a new Date instance rather
     * than this one.
     */
    private java.util.Date endOn;
    private String companyId;

    public MarketingCampaign() {
    }

    public MarketingCampaign(String id, String name, Boolean isDefault, java.util.Date endOn, String companyId) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
        this.endOn = endOn;
        this.companyId = companyId;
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

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public java.util.Date getEndOn() {
        return endOn;
    }

    public void setEndOn(java.util.Date endOn) {
        this.endOn = endOn;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

}
