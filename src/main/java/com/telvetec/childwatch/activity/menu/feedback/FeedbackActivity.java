/*
 * Collects a feedback category and free text and posts them to an HTTP endpoint through xUtils.
 * The six category buttons share one MyOnCheckedChangeListener, which keeps only one checked and
 * stores it in mComButton; feedbackSubmit maps that button to a type from 1 to 6. Back, from the
 * title bar or the device, goes through isExitAcivity, which asks for confirmation while text is
 * entered and otherwise leaves through colseSelf. After the first layout a baseline height of
 * subview is recorded, and matchView compares against it. When the height differs,
 * ScrollToEditRunnable runs 100 ms later and scrolls the text box to the top of the scroll view.
 */
package com.telvetec.childwatch.activity.menu.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.EditDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedbackActivity extends ScrollerBaseUIActivity {


    /**
     * The checked category, set only by MyOnCheckedChangeListener. It is null until the user picks
     * one, which feedbackSubmit reports with an error toast.
     */
    public CompoundButton mComButton;

    /**
     * 滚动条
     */
    public ScrollView mScroll;

    private Handler mHandler;

    public EditText mEdit;

    public LinearLayout scrollView;
    private int mHeight;

    private InputMethodManager mInputMethodManger;


    RadioButton type_1;
    RadioButton type_2;
    RadioButton type_3;
    RadioButton type_4;
    RadioButton type_5;
    RadioButton type_6;


    /**
     * One listener shared by all six buttons, so checking one unchecks the one checked before.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new MyOnCheckedChangeListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(R.string.feedback);
        addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExitAcivity();
            }
        });
        mInputMethodManger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        mHandler = new Handler();
        View view = mInflater.inflate(R.layout.activity_feedback, null);
        type_1 = (RadioButton) view.findViewById(R.id.type_1);
        type_2 = (RadioButton) view.findViewById(R.id.type_2);
        type_3 = (RadioButton) view.findViewById(R.id.type_3);
        type_4 = (RadioButton) view.findViewById(R.id.type_4);
        type_5 = (RadioButton) view.findViewById(R.id.type_5);
        type_6 = (RadioButton) view.findViewById(R.id.type_6);
        type_3.setText(getString(R.string.feedback_type_3, getString(R.string.watch)));
        type_1.setOnCheckedChangeListener(checkChangeListener);
        type_2.setOnCheckedChangeListener(checkChangeListener);
        type_3.setOnCheckedChangeListener(checkChangeListener);
        type_4.setOnCheckedChangeListener(checkChangeListener);
        type_5.setOnCheckedChangeListener(checkChangeListener);
        type_6.setOnCheckedChangeListener(checkChangeListener);
        mScroll = (ScrollView) view.findViewById(R.id.scroll);
        scrollView = (LinearLayout) view.findViewById(R.id.scroll_sub_view);
        mEdit = (EditText) view.findViewById(R.id.content);
        addMainView(view);
        mEdit.setOnClickListener(new feedbackActivityEditOnClickListener(this));
        feedbackSubmit = (Button) view.findViewById(R.id.btn_feedback_submit);
        feedbackSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackSubmit();
            }
        });
        // Baseline height, compared in matchView to tell whether the layout has shrunk; taken
        // once the first layout has measured the view.
        subview.post(new Runnable() {
            @Override
            public void run() {
                mHeight = subview.getMeasuredHeight();
            }
        });

    }

    Button feedbackSubmit;

    public void feedbackSubmit() {
        // Starts at 6, so a checked button whose id matches none of the six cases still submits as
        // type 6.
        int type = 6;
        if (mComButton == null) {
            ToastUtils.showShortToast(mBaseActivity, R.string.feedback_type_error);
        } else {
            switch (mComButton.getId()) {
                case R.id.type_1:
                    type = 1;
                    break;
                case R.id.type_2:
                    type = 2;
                    break;
                case R.id.type_3:
                    type = 3;
                    break;
                case R.id.type_4:
                    type = 4;
                    break;
                case R.id.type_5:
                    type = 5;
                    break;
                case R.id.type_6:
                    type = 6;
                    break;
            }
            String advice = mEdit.getText().toString().trim();
            // Blank or whitespace-only text is refused with a toast and nothing is sent.
            if (!TextUtils.isEmpty(advice)) {
                submit(advice, type);
            } else {
                ToastUtils.showShortToast(mBaseActivity, R.string.feedback_content_error);
            }
        }
    }

    /**
     * Both back paths, the title bar button and the device back key, end up here.
     */
    private void isExitAcivity() {
        String advice = mEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(advice)) {
            createDialg();
        } else {
            colseSelf();
        }
    }

    public void submit(String advice, int type) {
        // The wait dialog shown here is closed in onFinished, which xUtils calls after success,
        // error or cancel.
        creatWaitDialog(getString(R.string.please_opteraing));
        RequestParams params = new RequestParams("http://server.example:8889/advice/add.mo");
        params.addParameter("type", type);
        params.addParameter("mobileId", LitePalHelper.getMobileId());
        params.addBodyParameter("advice", advice);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.submit_success_thank_your_feedback));
                // Clearing the text first makes the onBackPressed override see an empty box, so
                // the screen closes without the discard prompt.
                mEdit.setText("");
                onBackPressed();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("onError:" + ex.toString());
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.feedback_failed));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastUtils.showShortToast(mBaseActivity, "onCancelled");
            }

            @Override
            public void onFinished() {
                hideWaitDialog();
            }
        });
    }

    /**
     * Calls the superclass directly because this class overrides onBackPressed to prompt; going
     * through the override would just show the dialog again.
     */
    public void colseSelf() {
        super.onBackPressed();
    }

    private void createDialg() {
        EditDialog builder = new EditDialog(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setBodyText(R.string.feedback_cancel);
        // Cancel only closes the prompt; OK closes it and leaves the screen, discarding the text.
        builder.setMiddleButton(R.string.cancel, new editDialogCancelClickListener(this,builder), R.style.button_default);
        builder.setRightButton(R.string.ok, new editDialogOKClickListener(this,builder), R.style.button_default);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        isExitAcivity();
    }


    public void addBackButton(View.OnClickListener listener) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.mipmap.ic_back);
        mTitleBar.setLeftLayoutListener(imageView, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard tied to the text box's window so it does not stay up after the screen
        // is gone.
        mInputMethodManger.hideSoftInputFromWindow(mEdit.getApplicationWindowToken(), 0);
        hideWaitDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the layout height each time the screen resumes.
        matchView();
    }

    public void matchView() {
        // A measured height different from the baseline, for example 1200 px shrunk to 700 px,
        // schedules the scroll on mHandler 100 ms later; equal heights do nothing.
        if (subview.getMeasuredHeight() != mHeight) {
            mHandler.postDelayed(new ScrollToEditRunnable(this), 100);
        }
    }

}
