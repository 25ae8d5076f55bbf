/*
 * Builds a new Profession entity from a transfer record. Only name can be read without converting.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Profession;

/**
 * Transfer object for a profession, converted by toProfession.
 */
public class ProfessionDTO {
    private String name;
    private String description;
    private String status;

    /**
     * Creates a fresh entity on each call and copies the three fields unchanged, nulls included.
     */
    public Profession toProfession() {
        Profession profession = new Profession();
        profession.setName(name);
        profession.setDescription(description);
        profession.setStatus(status);
        return profession;
    }

    public String getName() {
        return name;
    }
}
