package cn.obrotec.sa.ui.fragment;

/**
 * 意向、订车、成交客户详细信息页的商谈记录碎片：CustomerInfoHistoryFragment 已为这三个页面而写
 * （刷新它们的 customerFormFragment，读取意向页的成交率），instance 即其静态字段。
 */
public class CustomerInfoWillingHistoryFragment extends CustomerInfoHistoryFragment {
}
