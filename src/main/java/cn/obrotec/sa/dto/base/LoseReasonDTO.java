/*
 * Builds a new LoseReason entity from a transfer record. Its name and description can also be read
 * directly, without converting.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.LoseReason;

/**
 * Transfer object for a lose reason (also a sub-reason of OrderLoseReasonDTO), converted by
 * toLoseReason.
 */
public class LoseReasonDTO {
    private String name;
    private String description;
    private String status;

    /**
     * Creates a fresh entity on each call. The three fields are copied as they are, so a null
     * status stays null.
     */
    public LoseReason toLoseReason() {
        LoseReason loseReason = new LoseReason();
        loseReason.setName(name);
        loseReason.setDescription(description);
        loseReason.setStatus(status);
        return loseReason;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
