/*
 * Holds one user's row for a ranked list: user id and name, range, deal and praise counts, money,
 * a praised flag, group info and an image.
 */
package cn.obrotec.sa.dto.dragonAndTigerBook;

public class DragonAndTigerBookDTO {

    private String userId;
    private String userName;
    /**
     * range, dealCount and praiseCount are primitive ints, so they read as 0 when never set and
     * can never be null. money and hasPraised are boxed, so they stay null until a caller sets
     * them.
     */
    private int range;
    private int dealCount;
    private int praiseCount;
    /**
     * money is a Double, so amounts carry floating-point rounding.
     */
    private Double money;
    private Boolean hasPraised;
    private String[] groupInfo;
    private String image;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getDealCount() {
        return dealCount;
    }

    public void setDealCount(int dealCount) {
        this.dealCount = dealCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Boolean getHasPraised() {
        return hasPraised;
    }

    public void setHasPraised(Boolean hasPraised) {
        this.hasPraised = hasPraised;
    }

    /**
     * Stores the caller's array reference as it is; the getter below returns that same array, so
     * edits on either side are shared.
     */
    public void setGroupInfo(String[] groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String[] getGroupInfo() {
        return this.groupInfo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
