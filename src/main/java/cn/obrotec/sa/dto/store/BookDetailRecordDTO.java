/*
 * One person booked through a campaign, with their status, their owner's id and name, the lead id,
 * and where the lead was created or lost.
 */
package cn.obrotec.sa.dto.store;

/**
 * One person booked through a store campaign. relatedId is the lead id; comein is 1 once the
 * person came to the store, 0 before.
 */
public class BookDetailRecordDTO {
    private String name;
    private String phone;
    private String status;
    private String ownerId;
    private String ownerName;
    private String relatedId;
    /**
     * A boxed Integer, so a missing value reads as null, not 0; compare it with
     * Integer.valueOf(1).equals(comein) rather than unboxing it.
     */
    private Integer comein;
    private String createSource;
    private String loseSource;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public Integer getComein() {
        return comein;
    }

    public String getCreateSource() {
        return createSource;
    }

    public String getLoseSource() {
        return loseSource;
    }
}
