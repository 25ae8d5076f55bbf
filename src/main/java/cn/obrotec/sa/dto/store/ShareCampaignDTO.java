package cn.obrotec.sa.dto.store;

/**
 * The share information of a store campaign. No caller reads its fields.
 */
public class ShareCampaignDTO {
}
