/*
 * Holds one lose-reason record: an id plus a name, subName and subDescription. The fields are set
 * through the four-argument constructor or the setters, and the getters return them unchanged.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "ORDER_LOSE_REASON".
 */
public class OrderLoseReason {

    private Long id;
    private String name;
    private String subName;
    private String subDescription;

    public OrderLoseReason() {
    }

    /**
     * Stores the arguments exactly as given, nulls included; no field is checked or derived.
     */
    public OrderLoseReason(Long id, String name, String subName, String subDescription) {
        this.id = id;
        this.name = name;
        this.subName = subName;
        this.subDescription = subDescription;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

}
