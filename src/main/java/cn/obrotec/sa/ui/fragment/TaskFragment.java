/*
 * Hosts six task lists as tabs and keeps their count badges and fling state in line with the
 * checked tab. initView finds the badge TextViews and gives each one to a new list fragment. It
 * then passes the lists, the radio group, the container id and the Horizon view to a
 * FragmentTabAdapter, whose extra checked-change callback runs refreshTextViewCount. The activity
 * must be set through newInstance or setFragmentActivity before initView; without it the host
 * activity is finished and no adapter is built. Other screens switch tabs through
 * selectTaskFragment, which uses the static radio buttons set by the latest initView.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.ui.view.Horizon;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends StateFragment {
    private Horizon horizon;
    private RadioGroup radioGroup;

    private ArriveTaskListFragment arriveTaskListFragment;
    private RetouchTaskListFragment retouchTaskListFragment;
    private TestDriveListFragment mTestDriveListFragment;
    private FinishTaskListFragment finishTaskListFragment;
    private FutureTaskListFragment futureTaskListFragment;
    private SaleLeadListFragment saleLeadListFragment;
    private FragmentTabAdapter fragmentTabAdapter;

    /**
     * Set only through newInstance or setFragmentActivity, never from the fragment lifecycle;
     * initView reads it to build the tab adapter, and a null value there finishes the host
     * activity.
     */
    private FragmentActivity fragmentActivity;

    private TextView textViewArriveTaskCount, textViewRetouchTaskCount;

    private TextView textViewTestDriveCount_;
    private TextView textViewFinishCount_;
    private TextView textViewFutureCount_;
    /**
     * The underscored lead badge is the one given to the lead list and toggled in
     * refreshTextViewCount.
     */
    private TextView  textViewSaleLeadCount_;

    private TextView textViewSaleLeadCount;

    /**
     * Static, so every instance shares them and each initView overwrites them; selectTaskFragment
     * needs initView to have run first or these are still null.
     */
    static RadioButton leadRadioButton;
    static RadioButton retouchRadioButton;


    /**
     * The activity is kept in a field rather than an arguments Bundle.
     */
    public static TaskFragment newInstance(FragmentActivity activity) {
        TaskFragment f = new TaskFragment();
        f.setFragmentActivity(activity);
        return f;
    }

    @Override
    protected int getContentView() {
        return R.layout.task_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        XLog.d("initView TaskFragment");

        horizon = (Horizon) view.findViewById(R.id.horizon_task_fragment);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_task_fragment);
        textViewRetouchTaskCount = (TextView) view.findViewById(R.id.text_view_retouch_task_fragment_count_);
        textViewArriveTaskCount = (TextView) view.findViewById(R.id.text_view_arrive_task_fragment_count_);
        textViewSaleLeadCount= (TextView) view.findViewById(R.id.text_view_salelead_task_fragment_count);
        textViewSaleLeadCount_= (TextView) view.findViewById(R.id.text_view_salelead_task_fragment_count_);
        textViewFinishCount_ = (TextView) view.findViewById(R.id.text_view_finish_task_fragment_count_);
        textViewFutureCount_ = (TextView) view.findViewById(R.id.text_view_future_task_fragment_count_);
        textViewTestDriveCount_ = (TextView) view.findViewById(R.id.text_view_test_drive_agreement_screen_count_);

        // Reset to -1 here, and again in each of the first four tab branches of
        // refreshTextViewCount.
        MainScreen.flag = -1;
        List<Fragment> fragmentArrayList = new ArrayList<Fragment>();
        // Each list gets its own badge view, so the list fragment, not this class, fills in the
        // count text.
        arriveTaskListFragment = ArriveTaskListFragment.newInstance(textViewArriveTaskCount);
        retouchTaskListFragment = RetouchTaskListFragment.newInstance(textViewRetouchTaskCount);
        saleLeadListFragment = SaleLeadListFragment.newInstance(textViewSaleLeadCount_);

        mTestDriveListFragment = TestDriveListFragment.newInstance(textViewTestDriveCount_);
        futureTaskListFragment = FutureTaskListFragment.newInstance(textViewFutureCount_);
        finishTaskListFragment = FinishTaskListFragment.newInstance(textViewFinishCount_);
        // This order is the order the adapter receives the lists: lead, retouch, arrive, test
        // drive, future, finished. Reordering changes each list's position in the adapter.
        fragmentArrayList.add(saleLeadListFragment);
        fragmentArrayList.add(retouchTaskListFragment);
        fragmentArrayList.add(arriveTaskListFragment);
        fragmentArrayList.add(mTestDriveListFragment);
        fragmentArrayList.add(futureTaskListFragment);
        fragmentArrayList.add(finishTaskListFragment);

        // When no activity was supplied, fragmentTabAdapter stays null, so the listener
        // registration below is skipped, but the radio buttons are still looked up and wired.
        if (fragmentActivity == null) {
            XLog.d("【TaskFragment.getActivity().finish()】");
            getActivity().finish();
        } else {
            fragmentTabAdapter = new FragmentTabAdapter(12.0f,fragmentActivity, fragmentArrayList, R.id.frame_layout_task_fragment, radioGroup,
                    horizon);
        }

        // The retouch tab starts checked. The extra listener is registered only after this call,
        // so this first check does not reach refreshTextViewCount through it.
        retouchRadioButton = (RadioButton) view.findViewById(R.id.radio_button_task_fragment_retouch);
        retouchRadioButton.setChecked(true);
        // Later tab switches sync the badges and lists (refreshTextViewCount).
        if (fragmentTabAdapter != null) {
            fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
                @Override
                public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                    refreshTextViewCount();
                }
            });
        }
        // A click fires even when the retouch button is already checked, and re-checking a checked
        // button gives no checked-change event. So tapping the current retouch tab still reloads
        // its list.
        retouchRadioButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit trace calls bracket the handler body; the work must stay
                // between them.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                getRetouchTaskListFragment().onRefresh();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //	线索按钮被点击
        leadRadioButton = (RadioButton) view.findViewById(R.id.radio_button_task_fragment_salelead);
        // As with retouch, a tap on the lead tab reloads and re-sorts the lead list even if that
        // tab is already checked.
        leadRadioButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                XLog.d("TaskFragment 线索按钮被点击了");
                getSaleLeadListFragment().reloadDataWithSort();
                NBSEventTraceEngine.onClickEventExit();

            }
        });
    }


    public SaleLeadListFragment getSaleLeadListFragment() {
        return saleLeadListFragment;
    }

    public ArriveTaskListFragment getArriveTaskListFragment() {
        return arriveTaskListFragment;
    }


    public TestDriveListFragment getTestDriveListFragment() {
        return mTestDriveListFragment;
    }

    public RetouchTaskListFragment getRetouchTaskListFragment() {
        return retouchTaskListFragment;
    }

    /**
     * Null when initView ran without an activity.
     */
    public FragmentTabAdapter getFragmentTabAdapter() {
        return fragmentTabAdapter;
    }

    /**
     * Adds only a log line to the base data setup; the lists load their own data.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData TaskFragment");
    }



    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Syncs count badges and list state with the checked tab. 0 is View.VISIBLE and 8 is
     * View.GONE. The lead, finish and future badges are hidden first, so only the lead tab shows
     * one again. The future and finished lists take flings only while their tab is checked. If no
     * button is checked, only these hides apply.
     */
    public void refreshTextViewCount() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textViewSaleLeadCount_.setVisibility(View.GONE);
        textViewFinishCount_.setVisibility(View.GONE);
        textViewFutureCount_.setVisibility(View.GONE);
        futureTaskListFragment.setIsFling(false);
        finishTaskListFragment.setIsFling(false);
        switch (radioGroup.getCheckedRadioButtonId()) {
            // Only this branch shows a badge, the lead count, and it also hides the arrive and
            // retouch badges. The finish and future hides repeat those done before the switch.
            case R.id.radio_button_task_fragment_salelead://线索列表被点击
                XLog.d("refreshTextViewCount 线索列表被点击");
                textViewSaleLeadCount_.setVisibility(View.VISIBLE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewRetouchTaskCount.setVisibility(View.GONE);
                MainScreen.flag = -1;
                textViewFinishCount_.setVisibility(View.GONE);
                textViewFutureCount_.setVisibility(View.GONE);
                break;
            // Hides the retouch and arrive badges, then reloads the retouch list. So after every
            // switch back to this tab the list shows fresh data.
            case R.id.radio_button_task_fragment_retouch:

                MainScreen.flag = -1;
                textViewRetouchTaskCount.setVisibility(View.GONE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewFutureCount_.setVisibility(View.GONE);


                // Fling is turned on only while the test drive, future or finished tab is
                // checked. The future and finished lists turn it off above; here the test drive's.
                mTestDriveListFragment.setIsFling(false);
                retouchTaskListFragment.onRefresh();
                break;
            // The future badge needs no hide here because it was hidden before the switch. The
            // arrive list is reloaded on every switch to it.
            case R.id.radio_button_task_fragment_arrive:
                textViewArriveTaskCount.setVisibility(View.GONE);
                MainScreen.flag = -1;
                textViewRetouchTaskCount.setVisibility(View.GONE);

                mTestDriveListFragment.setIsFling(false);
                arriveTaskListFragment.onRefresh();
                break;
            // The only tab that turns the test drive list's fling on. The list is then refreshed,
            // and the retouch and arrive badges are hidden.
            case R.id.radio_button_task_fragment_test_drive:
                MainScreen.flag = -1;
                textViewRetouchTaskCount.setVisibility(View.GONE);
                textViewArriveTaskCount.setVisibility(View.GONE);
                textViewFutureCount_.setVisibility(View.GONE);
                mTestDriveListFragment.setIsFling(true);
                mTestDriveListFragment.onRefresh();
                break;
            // The future and finish branches only re-enable fling. Their badges stay hidden from
            // the top of the method, and the arrive and retouch badges keep their last visibility.
            case R.id.radio_button_task_fragment_future:
                futureTaskListFragment.setIsFling(true);
                break;
            case R.id.radio_button_task_fragment_finish:
                finishTaskListFragment.setIsFling(true);
                break;
            default:
                break;
        }
    }

    /**
     * Type 3 checks the lead tab and reloads it. Types 4 and 5 both check the retouch tab, and any
     * other value does nothing. For example, type 5 while retouch is already checked fires no
     * checked change, so the retouch list is not refreshed.
     */
    public void selectTaskFragment(int type) {

        XLog.d("TaskFragment selectTaskFragment type =" + type);
        if (type == 3) {
            XLog.d("TaskFragment 的 线索列表被点击");
            // If the adapter is wired, checking the lead tab runs refreshTextViewCount, which
            // shows the lead badge before the explicit reload below.
            leadRadioButton.setChecked(true);
            getSaleLeadListFragment().reloadDataWithSort();
        } else if (type == 4) {
            retouchRadioButton.setChecked(true);
        } else if (type == 5) {
            retouchRadioButton.setChecked(true);
        }
    }
}
