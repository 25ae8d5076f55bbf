/*
 * Lead sources held as a two-level tree: each DataBean can list child DataBeans in source2.
 */
package cn.obrotec.sa.dto.base;

import java.io.Serializable;
import java.util.List;

/**
 * The lead pool grouped by source; each group may hold its second-level sources.
 */
public class SaleLeadPoolDTO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One source group: its lead count and share (0..1). Passed between screens as an extra.
     */
    public static class DataBean implements Serializable {
        private String name;
        private int count;
        private float percent;
        private List<DataBean> source2;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public float getPercent() {
            return percent;
        }

        public List<DataBean> getSource2() {
            return source2;
        }
    }
}
