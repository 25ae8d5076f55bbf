/*
 * Plain entity for the PROFESSION table whose name is also its primary key in ProfessionDao, so
 * name must be set before an insert.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "PROFESSION".
 */
public class Profession {

    private String name;
    private String description;
    private String status;

    /**
     * Leaves every field null.
     */
    public Profession() {
    }

    public Profession(String name, String description, String status) {
        this.name = name;
        this.description = description;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
