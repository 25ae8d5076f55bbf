/*
 * Generic callback that passes an integer type code with an untyped payload object.
 */
package cn.obrotec.sa.ui.dialog;

public  interface CallBack {
    public  void callBack(int type, Object object);
}
