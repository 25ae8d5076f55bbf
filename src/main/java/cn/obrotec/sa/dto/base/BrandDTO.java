/*
 * Builds a new Brand entity from a transfer record.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.Brand;

/**
 * Transfer object for a car brand, converted by toBrand.
 */
public class BrandDTO {
    private String _id;
    private String name;
    private String sort;
    private String icon;

    /**
     * _id becomes the Brand id. sort and icon are copied unchanged, nulls included, and a new
     * Brand is made on every call.
     */
    public Brand toBrand() {
        Brand brand = new Brand();
        brand.setId(_id);
        brand.setName(name);
        brand.setSort(sort);
        brand.setIcon(icon);
        return brand;
    }
}
