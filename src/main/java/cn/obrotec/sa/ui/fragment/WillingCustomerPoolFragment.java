/*
 * Shows the sale labels returned by a remote query in a pull-to-refresh list, with a hint text
 * when the result is empty. The list is loaded once in initData and again on every pull. Each load
 * shows a loading dialog that the success and failure callbacks both dismiss.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.SaleLabelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.ui.adapter.WillingCustomerPoolListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 意向客户库
 */
public class WillingCustomerPoolFragment extends StateFragment implements XListView.IXListViewListener {
	private XListView listView;
	private WillingCustomerPoolListAdapter mAdapter;
	private List<SaleLabelDTO> mList;
	private TextView mHint_txt;
	private String mGroup;
	private String mStatType = "source";// 统计类型, 来源

	@Override
	protected int getContentView() {
		return R.layout.willing_customer_pool_sou_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		listView = (XListView) view.findViewById(R.id.willing_customer_pool_cus_list);
		mHint_txt = (TextView) view.findViewById(R.id.hint_txt);
		// Load-more stays off and onLoadMore is empty because each request returns the whole label
		// list.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		// Needs an attached activity; the value is null when the intent has no "group" extra.
		mGroup = getActivity().getIntent().getStringExtra("group");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		loadData();
	}

	/**
	 * The refresh header is stopped at once, before the async load returns, so the loading dialog
	 * covers the wait instead.
	 */
	@Override
	public void onRefresh() {
		loadData();
		onRefreshComplete();
	}

	@Override
	public void onLoadMore() {

	}

	public void loadData() {
		// Dismissing first keeps repeated loads, such as fast pulls, from stacking dialogs.
		UIUtil.dismissLoadingDialog();
		UIUtil.showLoadingDialog(getActivity());

		StageLabelsRemoteService.getInstance().queryAllSaleLabel(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				
				// A null or empty data string gives a null list, which the check below treats like
				// an empty result.
				mList = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<SaleLabelDTO>>() {}.getType());

				if (mList == null || mList.size() == 0) {
					mHint_txt.setVisibility(View.VISIBLE);
					// Clears rows left over from an earlier load when a refresh comes back empty.
					listView.setAdapter(null);
				} else {
					mHint_txt.setVisibility(View.GONE);

					mAdapter = new WillingCustomerPoolListAdapter(getActivity(), mList);
					listView.setAdapter(mAdapter);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.dismissLoadingDialog();
				
				// On failure the previous rows and hint stay as they were; only the message is
				// shown.
				UIUtil.toastCenter(strMsg);
			}

		});
	}

	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
}
