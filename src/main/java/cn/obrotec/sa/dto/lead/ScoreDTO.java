package cn.obrotec.sa.dto.lead;

/**
 * The score reply of ScoreRemoteService.queryById. No caller reads its fields.
 */
public class ScoreDTO {
}
