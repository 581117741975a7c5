/*
 * Gives fragments a shared lifecycle: it keeps the hosting activity from onCreate, registers the
 * instance with the default EventBus in onCreate, unregisters it in onDestroy, and logs each
 * lifecycle step. It also tracks one wait dialog at a time, opened by creatWaitDialog and closed
 * by hideWaitDialog, and opens activities with a left-push enter animation.
 */
package com.telvetec.childwatch.ui3;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.view.dialog.DialogHelper;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.i("MenuFragment onCreate");
        super.onCreate(savedInstanceState);
        // Set in onCreate, so it is null before that; creatWaitDialog builds its dialog against
        // it.
        mActivity = getActivity();
        EventBus.getDefault().register(this);
    }

    protected void onEventMainThread(Object object) {

    }

    @Override
    public void onDestroy() {
        LogUtils.i("MenuFragment onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        LogUtils.i("MenuFragment onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        LogUtils.i("MenuFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtils.i("MenuFragment onDetach");
        super.onDetach();
    }

    /**
     * Holds only the most recent dialog, because each creatWaitDialog call replaces the reference.
     */
    private WaitDialog waitDialog;

    public WaitDialog creatWaitDialog(String text) {
        waitDialog = DialogHelper.getWaitDialog(mActivity, text);
        waitDialog.setCancelable(true);
        return waitDialog;
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Clearing the reference makes a second hideWaitDialog call do nothing.
            waitDialog = null;
        }
    }

    protected void enterActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        getActivity().startActivity(intent);
        // The exit animation id of 0 leaves the outgoing screen without an animation.
        getActivity().overridePendingTransition(R.anim.push_left_acc, 0);
    }
}
