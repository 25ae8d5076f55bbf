/*
 * Builds a new MarketingCampaign entity from a transfer record. Only id can be read without
 * converting.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.MarketingCampaign;

import java.util.Date;

/**
 * Transfer object for a marketing campaign, converted by toMarketingCampaign.
 */
public class MarketingCampaignDTO {
    private String id;
    private String name;
    /**
     * A primitive boolean, so an absent value reads as false.
     */
    private boolean isDefault;
    private Date endOn;
    private String companyId;

    /**
     * Creates a fresh entity on each call. endOn is passed as the same Date reference, because
     * this method makes no copy of it.
     */
    public MarketingCampaign toMarketingCampaign() {
        MarketingCampaign marketingCampaign = new MarketingCampaign();
        marketingCampaign.setId(id);
        marketingCampaign.setName(name);
        marketingCampaign.setIsDefault(isDefault);
        marketingCampaign.setEndOn(endOn);
        marketingCampaign.setCompanyId(companyId);
        return marketingCampaign;
    }

    public String getId() {
        return id;
    }
}
