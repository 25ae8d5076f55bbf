/*
 * Contract for holding an int array: set it, read it back, and invaliChenkNum.
 */
package cn.obrotec.sa.ui.view;

public interface CheckAction {
    void setCheckNum(int dynamicId[]);
    int[] getCheckNum();
    void invaliChenkNum();


}
