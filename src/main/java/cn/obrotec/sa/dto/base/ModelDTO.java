/*
 * Carries one vehicle model entry and turns given values into a SerialModel entity.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.util.StringUtil;

public class ModelDTO {
    private String _id;
    private String model;
    private String modelSort;
    private String[] color;

    /**
     * Uses only its parameters and never this object's fields, so callers pass the values in, for
     * example from the getters. Colors are joined with a comma after each entry, so ["red",
     * "blue"] gives "red,blue," and a null or empty array gives "". _id becomes the serial model
     * id, and serialId goes into setId. serialName and serialId are set only when
     * StringUtil.isNotEmpty accepts them.
     */
    public SerialModel toSerialModel(String _id, String model, String modelSort, String[] color, String serialId, String serialName) {
        SerialModel serialModel = new SerialModel();
        serialModel.setSerialModelId(_id);
        StringBuffer sb = new StringBuffer();
        if(color != null && color.length>0) for(String cl : color) sb.append(cl+",");
        serialModel.setColor(sb.toString());
        serialModel.setModel(model);
        serialModel.setModelSort(modelSort);
        if(StringUtil.isNotEmpty(serialName)) serialModel.setSerialName(serialName);
        if(StringUtil.isNotEmpty(serialId)) serialModel.setId(serialId);
        return serialModel;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelSort() {
        return modelSort;
    }

    public void setModelSort(String modelSort) {
        this.modelSort = modelSort;
    }

    public String[] getColor() {
        return color;
    }

    public void setColor(String[] color) {
        this.color = color;
    }
}
