/*
 * Holds dashboard totals as primitive ints and ratios as doubles, filled by callers through
 * setters. Because the fields are primitives, an unset count reads as 0 and an unset rate as 0.0,
 * so a missing figure cannot be told from a real zero. The rates are only stored: no division
 * happens in this class, so callers must handle a zero valid customer count before setting a rate.
 */
package cn.obrotec.sa.dto.report;

public class DashboardDTO {
    //本月有效线索数
    private int validLeadCount;

    //本月有效客户数
    private int validCustomerCount;

    //本月新增线索数
    private int monthNewLeadCount;

    //本月新增客户数
    private int monthNewCustomerCount;

    //本月总订单数
    private int monthToTalOrderCount;

    //本月成交数
    private int monthDealCount;

    //本月回访总次数 / 本月有效客户数
    private double monthRetouchRealRate;

    //本月试乘试驾单数 / 本月有效客户数
    private double monthTryCarRate;

    //本月成交数 / 有效客户数
    private double monthDealRate;

    //新线索数
    private int dayNewLeadCount;

    //新客户数
    private int dayNewCustomerCount;

    //新增到店数
    private int dayArriveCount;

    /**
     * Like monthRetouchRealRate, this rate has two setters, one taking int and one taking double.
     */
    private double dayRetouchRealRate;

    //当天新增记录数（包含线索与客户跟进）
    private int dayNewHisoryCount;

    //线索池数量（有效和无效）
    private int leadPool;

    //客户池数量（有效和无效）
    private int custPool;

    public int getValidCustomerCount() {
        return validCustomerCount;
    }

    public void setValidCustomerCount(int validCustomerCount) {
        this.validCustomerCount = validCustomerCount;
    }

    public int getValidLeadCount() {
        return validLeadCount;
    }

    public void setValidLeadCount(int validLeadCount) {
        this.validLeadCount = validLeadCount;
    }

    public int getMonthNewLeadCount() {
        return monthNewLeadCount;
    }

    public void setMonthNewLeadCount(int monthNewLeadCount) {
        this.monthNewLeadCount = monthNewLeadCount;
    }

    public int getMonthNewCustomerCount() {
        return monthNewCustomerCount;
    }

    public void setMonthNewCustomerCount(int monthNewCustomerCount) {
        this.monthNewCustomerCount = monthNewCustomerCount;
    }

    public int getMonthToTalOrderCount() {
        return monthToTalOrderCount;
    }

    public void setMonthToTalOrderCount(int monthToTalOrderCount) {
        this.monthToTalOrderCount = monthToTalOrderCount;
    }

    public int getMonthDealCount() {
        return monthDealCount;
    }

    public void setMonthDealCount(int monthDealCount) {
        this.monthDealCount = monthDealCount;
    }

    public double getMonthRetouchRealRate() {
        return monthRetouchRealRate;
    }

    /**
     * The int overload: a call with an int argument such as setMonthRetouchRealRate(3) lands here
     * and stores 3.0, so no fractional rate can come through it.
     */
    public void setMonthRetouchRealRate(int monthRetouchRealRate) {
        this.monthRetouchRealRate = monthRetouchRealRate;
    }

    public double getMonthTryCarRate() {
        return monthTryCarRate;
    }

    public void setMonthTryCarRate(double monthTryCarRate) {
        this.monthTryCarRate = monthTryCarRate;
    }

    public double getMonthDealRate() {
        return monthDealRate;
    }

    public void setMonthDealRate(double monthDealRate) {
        this.monthDealRate = monthDealRate;
    }

    public int getDayNewLeadCount() {
        return dayNewLeadCount;
    }

    public void setDayNewLeadCount(int dayNewLeadCount) {
        this.dayNewLeadCount = dayNewLeadCount;
    }

    public int getDayNewCustomerCount() {
        return dayNewCustomerCount;
    }

    public void setDayNewCustomerCount(int dayNewCustomerCount) {
        this.dayNewCustomerCount = dayNewCustomerCount;
    }

    public int getDayArriveCount() {
        return dayArriveCount;
    }

    public void setDayArriveCount(int dayArriveCount) {
        this.dayArriveCount = dayArriveCount;
    }

    public double getDayRetouchRealRate() {
        return dayRetouchRealRate;
    }

    /**
     * The int overload of the day rate setter. An int argument is widened to double, so
     * setDayRetouchRealRate(2) stores 2.0.
     */
    public void setDayRetouchRealRate(int dayRetouchRealRate) {
        this.dayRetouchRealRate = dayRetouchRealRate;
    }

    /**
     * The double overload, chosen for double arguments, so setMonthRetouchRealRate(0.75) stores
     * 0.75; an int expression picks the int overload instead.
     */
    public void setMonthRetouchRealRate(double monthRetouchRealRate) {
        this.monthRetouchRealRate = monthRetouchRealRate;
    }

    /**
     * The same pairing for the day rate: a double argument such as 1.5 comes here, and an int goes
     * to the int overload.
     */
    public void setDayRetouchRealRate(double dayRetouchRealRate) {
        this.dayRetouchRealRate = dayRetouchRealRate;
    }

    public int getDayNewHisoryCount() {
        return dayNewHisoryCount;
    }

    public void setDayNewHisoryCount(int dayNewHisoryCount) {
        this.dayNewHisoryCount = dayNewHisoryCount;
    }

    public int getLeadPool() {
        return leadPool;
    }

    public void setLeadPool(int leadPool) {
        this.leadPool = leadPool;
    }

    public int getCustPool() {
        return custPool;
    }

    public void setCustPool(int custPool) {
        this.custPool = custPool;
    }
}
