/*
 * Holds the brand, series and model lists of one paged result; series and models share the
 * SerialDTO type, and each getter returns the list exactly as set, or null before its setter is
 * called.
 */
package cn.obrotec.sa.remote;

import cn.obrotec.sa.dto.base.BrandDTO;
import cn.obrotec.sa.dto.base.SerialDTO;

import java.util.List;

public class PageBrandOrSerials {

    private List<BrandDTO> brandData;
    private List<SerialDTO> serialData;
    private List<SerialDTO> modelData;

    public List<BrandDTO> getBrandData() {
        return brandData;
    }

    public void setBrandData(List<BrandDTO> brandData) {
        this.brandData = brandData;
    }

    public List<SerialDTO> getSerialData() {
        return serialData;
    }

    public void setSerialData(List<SerialDTO> serialData) {
        this.serialData = serialData;
    }

    public List<SerialDTO> getModelData() {
        return modelData;
    }

    public void setModelData(List<SerialDTO> modelData) {
        this.modelData = modelData;
    }
}
