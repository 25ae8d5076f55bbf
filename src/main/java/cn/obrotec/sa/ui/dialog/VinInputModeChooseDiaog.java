/*
 * Shows a bottom-anchored popup offering three ways to go on with a VIN: scan, choose or cancel.
 * The constructor both builds and displays it, dimming the host activity's window to half opacity.
 * Each button goes through dimissPopwindow, which restores full opacity before dismissing, and the
 * dismiss listener does the same for other closes. The context must be an Activity, since it is
 * cast to one to reach the window.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 输入VIN码的方式选择dialog
 */
@NBSInstrumented
public class VinInputModeChooseDiaog extends PopupWindow implements View.OnClickListener {

    private Button scanBtn;
    private Button cancelBtn;
    private Button chooseBtn;
    LayoutInflater inflater;
    private Context context;
    private VinListener vinListener;
    public VinInputModeChooseDiaog(Context context,VinListener vinListener) {
        this.context = context;
        this.vinListener = vinListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.vin_input_mode_dialog, null);

        setContentView(contentView);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The width is eight ninths of the display width, multiplied before dividing so integer
        // division loses less: a 1080-pixel display gives 960.
        int width = windowManager.getDefaultDisplay().getWidth() * 8 / 9;
        setWidth(width);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Dims the whole activity window, not just a view behind the popup; it stays dimmed until
        // backgroundAlpha(1f) runs.
        backgroundAlpha(0.5f);
        setAnimationStyle(R.style.vinInputModePopwindow_anim_style);
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);
        // Covers dismissals that bypass the buttons, so the dimming is undone however the popup
        // closes.
        setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                XLog.d("popWindow消失");
                dimissPopwindow();
            }
        });
        scanBtn = (Button) contentView.findViewById(R.id.button_vin_scan);
        chooseBtn = (Button)contentView.findViewById(R.id.button_vin_choose);
        cancelBtn = (Button) contentView
                .findViewById(R.id.button_vin_pop_cancel);

        scanBtn.setOnClickListener(this);
        chooseBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
    public interface VinListener{
        /**
         * Both are called after the popup has been dismissed, and onClick does not read their
         * boolean results.
         */
        boolean scanVin();
        boolean chooseVin();
    }
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.button_vin_scan:// 扫描
                // Dismissing before calling the listener restores the window alpha first, so
                // whatever the callback opens starts on an undimmed screen.
                dimissPopwindow();
                vinListener.scanVin();
                break;
            case R.id.button_vin_choose:// 选择
                dimissPopwindow();
                vinListener.chooseVin();
                break;
            case R.id.button_vin_pop_cancel:
                dimissPopwindow();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private void dimissPopwindow() {
        backgroundAlpha(1f);
        dismiss();

    }


}
