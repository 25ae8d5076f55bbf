package cn.obrotec.sa.ui;

/**
 * 新增到店: the arrive-task screen under the name the task list and the customer screens open it
 * by. It is CustomerInfoFormCreateWillingAddArriveTaskScreen, so instance points at the last one
 * shown of either.
 */
public class AddArriveTaskScreen extends CustomerInfoFormCreateWillingAddArriveTaskScreen {
}
