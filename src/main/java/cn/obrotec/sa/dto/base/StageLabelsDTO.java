/*
 * Builds a new StageLabels entity from a transfer record and has no getters of its own.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.StageLabels;

/**
 * Transfer object for one label of a sale stage, converted by toStageLabels.
 */
public class StageLabelsDTO {
    private String step;
    private String stage;
    private String label;

    /**
     * Creates a fresh entity on each call and copies step, stage and label unchanged, nulls
     * included.
     */
    public StageLabels toStageLabels() {
        StageLabels stageLabels = new StageLabels();
        stageLabels.setStep(step);
        stageLabels.setStage(stage);
        stageLabels.setLabel(label);
        return stageLabels;
    }
}
