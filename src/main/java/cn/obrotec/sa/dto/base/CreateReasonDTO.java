/*
 * Builds a new CreateReason entity from a transfer record and has no getters of its own.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.CreateReason;

/**
 * Transfer object for a create reason, converted by toCreateReason.
 */
public class CreateReasonDTO {
    private String name;
    private String description;
    private String status;

    /**
     * Creates a fresh entity on each call and copies name, description and status unchanged, nulls
     * included.
     */
    public CreateReason toCreateReason() {
        CreateReason createReason = new CreateReason();
        createReason.setName(name);
        createReason.setDescription(description);
        createReason.setStatus(status);
        return createReason;
    }
}
