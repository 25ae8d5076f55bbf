/*
 * Carries a car series record as decoded from a payload and turns it into a Serial entity through
 * toSerial, whose overloads first run the plain conversion and then overwrite brand, hasModel or
 * both. The identifier lives in two fields kept in step by set_id. The nested ModelDTO array is
 * held but not read by any conversion here. Calling any toSerial needs _id to be set, since get_id
 * dereferences it.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.util.StringUtil;

public class SerialDTO {
    /**
     * Set only through set_id, which also copies the value into id; get_id and the id fallback
     * both call toString on it, so a null here makes them throw NullPointerException.
     */
    private String _id;
    private String letter;
    private String brand;
    private String factory;
    private String brandSort;
    private String factorySort;
    private String name;
    private String sort;
    private String icon;
    private String sericon;
    private String[] color;
    private String serial;
    private Boolean hasModel;
    private ModelDTO[] data;
    private String id;

    /**
     * Copies fields one by one; the entity name comes from the serial field, not from name, and
     * sort is first taken from sort and then replaced by serialSort when StringUtil.isNotEmpty
     * accepts it.
     */
    public Serial toSerial() {
        Serial serial = new Serial();
        serial.setId(get_id());
        serial.setName(getSerial());
        serial.setIcon(getIcon());
        serial.setLetter(getLetter());
        serial.setSort(getSort());
        serial.setSericon(getSericon());
        // Brand is only written when non-empty, so an empty or null brand leaves the entity's
        // brand as the new Serial had it.
        if(StringUtil.isNotEmpty(getBrand())) {
            serial.setBrand(getBrand());
        }
        serial.setBrandSort(getBrandSort());
        serial.setFactory(getFactory());
        serial.setFactorySort(getFactorySort());
        if (StringUtil.isNotEmpty(getSerialSort())) {
            serial.setSort(getSerialSort());
        }
        // Colors are joined with a comma after every entry, so {"red","blue"} becomes "red,blue,"
        // with a trailing comma; a null or empty array leaves color unset.
        if (getColor() != null && getColor().length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (String cl : getColor()) {
                sb.append(cl).append(",");
            }
            serial.setColor(sb.toString());
        }
        serial.setHasModel(getHasModel());
        return serial;
    }

    /**
     * Runs the base conversion and then unconditionally replaces brand, so the supplied name wins
     * even when the DTO's own brand was non-empty, and a null argument clears it.
     */
    public Serial toSerial(String brandName) {
        Serial serial = toSerial();
        serial.setBrand(brandName);
        return serial;
    }

    public Serial toSerial(boolean hasModel) {
        Serial serial = toSerial();
        serial.setHasModel(hasModel);
        return serial;
    }

    public Serial toSerial(String brandName,boolean hasModel) {
        Serial serial = toSerial();
        serial.setBrand(brandName);
        serial.setHasModel(hasModel);
        return  serial;
    }
    private String serialSort;

    public String get_id() {
        return _id.toString();
    }

    public void set_id(String id) {
        this._id = id;
        this.id = id;
    }

    /**
     * Prefers the explicit id and falls back to _id, so with both null it throws.
     */
    public String getId() {
        return id==null?_id.toString():id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSericon() {
        return sericon;
    }

    public void setSericon(String sericon) {
        this.sericon = sericon;
    }

    public String[] getColor() {
        return color;
    }

    public void setColor(String[] color) {
        this.color = color;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Boolean getHasModel() {
        return hasModel;
    }

    public void setHasModel(Boolean hasModel) {
        this.hasModel = hasModel;
    }

    public ModelDTO[] getData() {
        return data;
    }

    public void setData(ModelDTO[] data) {
        this.data = data;
    }


    public String getSerialSort() {
        return serialSort;
    }

    public void setSerialSort(String serialSort) {
        this.serialSort = serialSort;
    }
}
