/*
 * One booking campaign with its id, title and booked count; count is an int, so a missing value
 * reads as 0.
 */
package cn.obrotec.sa.dto.store;

/**
 * One store campaign taking bookings, with the number booked.
 */
public class BookStoreRecordDTO {
    private String campaignId;
    private String title;
    private int count;

    public String getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
