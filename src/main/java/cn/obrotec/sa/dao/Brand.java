/*
 * Plain data holder for one brand row: string id, name, sort value and icon, with no DAO session
 * or relations.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "BRAND".
 */
public class Brand {

    private String id;
    private String name;
    /**
     * Held as text, so ordering by this column compares strings: "10" sorts before "9".
     */
    private String sort;
    private String icon;

    public Brand() {
    }

    /**
     * Arguments follow the column order id, name, sort, icon that BrandDao uses.
     */
    public Brand(String id, String name, String sort, String icon) {
        this.id = id;
        this.name = name;
        this.sort = sort;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
