/*
 * Update prompt whose behaviour depends on two extras. isSmall decides whether it can be dismissed
 * at all. The update button starts the download at most once while the isupdating preference is
 * set.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obrotec.sa.upload_module.DownLoadService;
import cn.obrotec.sa.util.PreferencesUtil;

import com.bqhs.sa.R;

import roboguice.inject.InjectView;

/**
 * Asks whether to update to the new version: shows what it brings ("upLoadInfo"); "update" has
 * DownLoadService fetch the file at "fileUrl" (the flag "isupdating" is set while it does). Only a
 * small update ("isSmall") may be put off.
 */
public class DownLoadAlertActivity extends Screen implements View.OnClickListener {
	@InjectView(R.id.text_view_down_load_alert_info)
	private TextView textViewInfo;
	@InjectView(R.id.button_down_load_alert_update)
	private Button buttonUpdate;
	@InjectView(R.id.button_down_load_alert_cancel)
	private Button buttonCancel;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.down_load_alert_activity);
		// Touches outside do not close it, so a required update leaves only the update button.
		setFinishOnTouchOutside(false);
		textViewInfo.setText(getIntent().getStringExtra("upLoadInfo"));
		buttonCancel.setVisibility(getIntent().getBooleanExtra("isSmall", false) ? View.VISIBLE : View.GONE);
		buttonUpdate.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// If a download is already marked as running, no second service is started; the prompt
		// still closes.
		if (view.getId() == R.id.button_down_load_alert_update && !PreferencesUtil.getBoolean("isupdating", false)) {
			PreferencesUtil.putBoolean("isupdating", true);
			// The file address is passed on unchanged.
			startService(new Intent(this, DownLoadService.class).putExtra("fileUrl", getIntent().getStringExtra("fileUrl")));
		}
		// Either button ends the prompt.
		finish();
	}

	/**
	 * A required update cannot be put off.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("isSmall", false)) {
			super.onBackPressed();
		}
	}
}
