/*
 * Summarizes the wallet in fen and lists its entries, whose amounts are in yuan; for example, an
 * account of 1250 shows as 12.50 yuan.
 */
package cn.obrotec.sa.dto.support;

import java.util.List;

/**
 * The user's red packet wallet. Amounts are in fen (1/100 yuan): total earned, paid out,
 * the balance (account) and today's earnings; data lists the wallet entries.
 */
public class LuckMoneyDTO {
    private int total;
    private int pay;
    private int account;
    private int todayAmount;
    /**
     * Entries are in yuan, unlike the fen totals above, so divide a total by 100 before comparing
     * it with an entry.
     */
    private List<LuckMoneyDetailDTO> data;

    public int getTotal() {
        return total;
    }

    public int getPay() {
        return pay;
    }

    public int getAccount() {
        return account;
    }

    public int getTodayAmount() {
        return todayAmount;
    }

    public List<LuckMoneyDetailDTO> getData() {
        return data;
    }
}
