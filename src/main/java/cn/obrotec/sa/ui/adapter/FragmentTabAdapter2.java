/*
 * Switches fragments inside one container as the RadioGroup's checked button changes, assuming
 * every child is a RadioButton. The constructor adds the first fragment and registers itself as
 * the group's listener. onCheckedChanged then resizes every button's text, pauses the fragment of
 * currentTab, adds or resumes the chosen one and shows it while hiding every other added fragment,
 * all in one transaction.
 */
package cn.obrotec.sa.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obrotec.sa.util.XLog;

import java.util.List;

/**
 * 选项卡管理: one fragment per RadioGroup child, in the same order. The checked tab's text is
 * size+3 px and the others size px; unlike FragmentTabAdapter nothing is scrolled.
 */
public class FragmentTabAdapter2 implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    private int currentTab;
    private float size;

    public FragmentTabAdapter2(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
            RadioGroup rgs, float size) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.size = size;
        ((RadioButton) rgs.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 3);
        try {
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            if (!fragments.get(0).isAdded()) {
                ft.add(fragmentContentId, fragments.get(0));
            }
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, at the cost of the change possibly being lost on restore.
            ft.commitAllowingStateLoss();
            // Registered inside the try, so if the first transaction throws, tab changes are never
            // handled.
            rgs.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            XLog.d("Fragment初始异常 e=" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < rgs.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgs.getChildAt(i);
            if (rb.getId() != checkedId) {
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                continue;
            }
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 3);
            try {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // The fragment lifecycle methods are called directly here; the transaction itself
                // only adds, shows and hides.
                fragments.get(currentTab).onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    ft.add(fragmentContentId, fragment);
                }
                for (int j = 0; j < fragments.size(); j++) {
                    if (j == i) {
                        ft.show(fragments.get(j));
                    } else if (fragments.get(j).isAdded()) {
                        ft.hide(fragments.get(j));
                    }
                }
                ft.commitAllowingStateLoss();
                // Updated only after a successful commit, so a failed switch leaves the previous
                // tab recorded.
                currentTab = i;
            } catch (Exception e) {
                XLog.d("Fragment切换异常 e=" + Log.getStackTraceString(e));
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
