/*
 * One wallet entry with its text, reward name, short name, amount and time.
 */
package cn.obrotec.sa.dto.support;

import java.util.Date;

/**
 * One wallet entry; amount is in yuan, negative for a payout.
 */
public class LuckMoneyDetailDTO {
    private String content;
    private String rewardName;
    private String briefName;
    /**
     * A boxed Double in yuan, so it may be null; for example, -5.0 is a payout of 5 yuan.
     */
    private Double amount;
    private Date createdOn;

    public String getContent() {
        return content;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getBriefName() {
        return briefName;
    }

    public Double getAmount() {
        return amount;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
