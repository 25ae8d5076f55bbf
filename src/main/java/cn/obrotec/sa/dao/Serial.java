/*
 * Holds one row of the SERIAL table as twelve nullable fields, with getters and setters and no
 * logic of its own. SerialDao builds and fills instances column by column, and reads these fields
 * back when it binds statements. All values are text except hasModel, which SerialDao stores as an
 * integer. It implements java.io.Serializable, so instances can be passed through Java
 * serialization.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "SERIAL".
 */
public class Serial implements java.io.Serializable {

    /**
     * Primary key of the row. SerialDao.getKey and updateKeyAfterInsert return this value, and the
     * column is NOT NULL, so it must be set before insert.
     */
    private String id;
    private String name;
    private String icon;
    private String sericon;
    private String letter;
    private String brand;
    private String factory;
    /**
     * Sort values are kept as text in TEXT columns, so SQL ordering on them is by string: for
     * example, "10" comes before "9".
     */
    private String sort;
    private String brandSort;
    private String factorySort;
    private String color;
    /**
     * A Boolean wrapper, so a missing value stays null. SerialDao writes true as 1 and false as 0,
     * and leaves null unbound.
     */
    private Boolean hasModel;

    public Serial() {
    }

    /**
     * The parameter order matches column indexes 0 to 11 as read by SerialDao.readEntity.
     */
    public Serial(String id, String name, String icon, String sericon, String letter, String brand, String factory, String sort, String brandSort, String factorySort, String color, Boolean hasModel) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.sericon = sericon;
        this.letter = letter;
        this.brand = brand;
        this.factory = factory;
        this.sort = sort;
        this.brandSort = brandSort;
        this.factorySort = factorySort;
        this.color = color;
        this.hasModel = hasModel;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSericon() {
        return sericon;
    }

    public void setSericon(String sericon) {
        this.sericon = sericon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getBrandSort() {
        return brandSort;
    }

    public void setBrandSort(String brandSort) {
        this.brandSort = brandSort;
    }

    public String getFactorySort() {
        return factorySort;
    }

    public void setFactorySort(String factorySort) {
        this.factorySort = factorySort;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getHasModel() {
        return hasModel;
    }

    public void setHasModel(Boolean hasModel) {
        this.hasModel = hasModel;
    }

}
