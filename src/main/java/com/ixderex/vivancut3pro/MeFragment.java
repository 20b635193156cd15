/*
 * Shows the Me tab, with the signed-in account name, usable balance and total, all read from
 * ParmUtil. showInfo runs at view creation, on every resume and whenever the tab is shown again,
 * so values that arrive after the first display still appear. Each of the five buttons starts its
 * own screen and finishes the host activity.
 */
package com.ixderex.vivancut3pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.util.ParmUtil;

/**
 * 我的账户
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private TextView tv_user, tv_usable, tv_total;
    private ParmUtil getParam = new ParmUtil();

    public MeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and the fragment manager attaches the returned
        // view to its container.
        mView = inflater.inflate(R.layout.tab_me, null);
        tv_user = mView.findViewById(R.id.tv_me_user);
        tv_usable = mView.findViewById(R.id.tv_me_usable);
        tv_total = mView.findViewById(R.id.tv_me_total);
        int[] ids = {R.id.bt_me_change_pass, R.id.bt_me_recharge, R.id.bt_me_statistics,
                R.id.bt_me_size, R.id.bt_me_about};
        for (int id : ids) {
            mView.findViewById(id).setOnClickListener(this);
        }
        showInfo();
        return mView;
    }

    // 余额等由 ClassifyActivity 异步获取，显示时刷新
    private void showInfo() {
        // onHiddenChanged can arrive before onCreateView has found the views, so showInfo returns
        // until they exist.
        if (tv_user == null) {
            return;
        }
        // Each line is the label string followed by the value, for example the account label plus
        // "account_me".
        tv_user.setText(getString(R.string.account) + getParam.getUser());
        tv_usable.setText(getString(R.string.me_usable) + getParam.getUsable());
        tv_total.setText(getString(R.string.me_total) + getParam.getAllNum());
    }

    @Override
    public void onResume() {
        super.onResume();
        showInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showInfo();
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> cls;
        switch (v.getId()) {
            case R.id.bt_me_change_pass:
                cls = ChangePassActivity.class;
                break;
            case R.id.bt_me_recharge:
                cls = RechargeAccountActivity.class;
                break;
            case R.id.bt_me_statistics:
                cls = CutStatisticsActivity.class;
                break;
            case R.id.bt_me_size:
                cls = SizeSetActivity.class;
                break;
            case R.id.bt_me_about:
                cls = AboutActivity.class;
                break;
            // Any other id returns before an Intent is built, so nothing is started or finished.
            default:
                return;
        }
        startActivity(new Intent(getActivity(), cls));
        // The host activity is finished after each start, so Back does not lead to the main
        // screen.
        getActivity().finish();
    }
}
