/*
 * Builds a new AgeGroup entity from a transfer record. Only name has a getter of its own.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.AgeGroup;

/**
 * Transfer object for an age group, converted by toAgeGroup.
 */
public class AgeGroupDTO {
    private String name;
    private String description;
    private String status;

    /**
     * Creates a fresh AgeGroup on each call and copies the three fields as they are, nulls
     * included.
     */
    public AgeGroup toAgeGroup() {
        AgeGroup ageGroup = new AgeGroup();
        ageGroup.setName(name);
        ageGroup.setDescription(description);
        ageGroup.setStatus(status);
        return ageGroup;
    }

    public String getName() {
        return name;
    }
}
