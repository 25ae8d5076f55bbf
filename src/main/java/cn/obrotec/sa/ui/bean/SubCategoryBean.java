/*
 * Holds the three values passed to the constructor. With no setters they never change afterwards.
 */
package cn.obrotec.sa.ui.bean;

/**
 * One entry of a second-level list: its index in the source arrays, its name and its detail.
 */
public class SubCategoryBean {
    private int mSubCategoryId;
    private String mSubCategoryGoodname;
    private String mSubCategoryDeatil;

    /**
     * Values are stored as given, with no check for a null name or detail.
     */
    public SubCategoryBean(int mSubCategoryId, String mSubCategoryGoodname, String mSubCategoryDeatil) {
        this.mSubCategoryId = mSubCategoryId;
        this.mSubCategoryGoodname = mSubCategoryGoodname;
        this.mSubCategoryDeatil = mSubCategoryDeatil;
    }

    public String getmSubCategoryGoodname() {
        return mSubCategoryGoodname;
    }

    public String getmSubCategoryDeatil() {
        return mSubCategoryDeatil;
    }
}
