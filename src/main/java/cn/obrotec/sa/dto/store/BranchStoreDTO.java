/*
 * Names one branch WeChat store and records when it was created.
 */
package cn.obrotec.sa.dto.store;

import java.util.Date;

/**
 * One branch WeChat store.
 */
public class BranchStoreDTO {
    private String name;
    private Date createdOn;

    public String getName() {
        return name;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
