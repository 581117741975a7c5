/*
 * Me tab page: once shown it inflates its layout, fills nickname, avatar, admin badge and phone
 * number from local storage, and opens settings, feedback, update and about screens from its rows.
 * Tapping the avatar starts a camera or gallery pick whose results flow through onActivityResult
 * into crop and then save-and-upload. The temporary camera uri lives in PhotoUtils.tempuri and is
 * saved and restored across recreation. Bus events about the user, login or family members redraw
 * the profile through setData.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.activity.WhoIamActivity;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.activity.menu.AboutusActivity;
import com.telvetec.childwatch.activity.menu.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.menu.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.UpdateMobileAvatarEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.DefaultAvatarHelper;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.UpdateUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

public class TabMeFragment extends TabBaseFragment implements View.OnClickListener {
    private TextView appNumber;

    /**
     * Set in onViewCreated from getActivity(); used when loading the avatar.
     */
    public Activity mActivity;

    private RoundedImageView mParenthead;
    private TextView mNickname;
    private ImageView mIsAdmin;
    /**
     * Kept so itemsOnClick can close the photo-source dialog after a choice.
     */
    private Dialog dialog;

    @Override
    public void fragmentView() {
        // Builds the views only now, which is why setData guards against them being null.
        initView(getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = getActivity();
        // Restores the camera output uri saved in onSaveInstanceState, so a camera result arriving
        // after recreation can still be cropped.
        if (savedInstanceState != null)
            PhotoUtils.tempuri = savedInstanceState.getParcelable(PhotoUtils.EXTRA_OUTPUT);
    }

    @Override
    public void errorViewListener() {

    }


    protected void initView(View view) {
        // The stub must be inflated before the findViewById calls below, which look inside that
        // layout.
        mViewStub.setLayoutResource(R.layout.layout_me_tabs);
        mViewStub.inflate();

        appNumber = (TextView) view.findViewById(R.id.tv_appnumber);
        appNumber.setOnClickListener(this);

        mNickname = (TextView) view.findViewById(R.id.tv_thisappnickname);
        mNickname.setOnClickListener(this);
        mParenthead = (RoundedImageView) view.findViewById(R.id.iv_parenthead);
        mParenthead.setOnClickListener(this);
        mIsAdmin = (ImageView) view.findViewById(R.id.iv_isadmin);

        titlebar.setTitle(getString(R.string.tab_me));

        // Fills the views as soon as they exist; later refreshes come from bus events.
        setData();

        view.findViewById(R.id.tv_alert_voice).setOnClickListener(this);
        view.findViewById(R.id.tv_offline_map).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_update).setOnClickListener(this);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
    }

    private void setData() {
        if (mNickname == null) return; // the views exist only once the tab was first shown (initView)
        String nickName = LitePalHelper.getMobileNickName();
        mNickname.setText(TextUtils.isEmpty(nickName) ? getString(R.string.not_setting) :
                nickName);
        // The admin badge is both selected and shown only when the admin check is true; otherwise
        // it is removed from layout.
        mIsAdmin.setSelected(LitePalHelper.isAdmin());
        mIsAdmin.setVisibility(LitePalHelper.isAdmin() ? View.VISIBLE : View.GONE);

        // The avatar call receives the displayed text, so an unset nickname passes the not-set
        // placeholder.
        DefaultAvatarHelper.showDefaultAvatar(mActivity, mNickname.getText().toString(), mParenthead
                , AvatarUrlUtil.getMobileAvatarUrl(LitePalHelper.getMobileId()), false);

        // valueOf turns a null number into "null", which is under 11 chars and so is not shown;
        // the number shows only at 11 or more chars, else the field is cleared.
        String number = String.valueOf(LitePalHelper.getMobileNumber());
        if (!number.equals("") && number.length() >= 11)
            appNumber.setText(number);
        else
            appNumber.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_parenthead: {
                showSelectedPhotoDialog();
            }
            break;
            case R.id.tv_thisappnickname: {
                enterActivity(WhoIamActivity.class);
            }
            break;
            case R.id.tv_appnumber: {
                // Opens the number editor in phone mode through the activity's own intent factory.
                startActivity(ModifyNumberActivity.openModifyNumberActivity(mContext, ModifyNumberActivity.TYPE_PHONE));
            }
            break;
            case R.id.tv_alert_voice: {
                enterActivity(SoundVibrationActivity.class);
            }
            break;
            case R.id.tv_offline_map:{
                enterActivity(OfflineMapActivity.class);
            }
            break;
            case R.id.tv_feedback: {
                enterActivity(FeedbackActivity.class);
            }
            break;
            case R.id.tv_update: {
                // Passes false here, where the home tab passes true when its view is created.
                UpdateUtils.checkUpdate(false, mContext);
            }
            break;
            case R.id.tv_about: {
                enterActivity(AboutusActivity.class);
            }
            break;

        }
    }

    /**
     * 选择头像图片来源
     */
    private void showSelectedPhotoDialog() {
        // A fresh dialog each tap; the field keeps the latest one so the click handler can dismiss
        // it.
        View view = layoutInflater.inflate(R.layout.layout_dialog_select_photo, null);
        view.findViewById(R.id.tv_takephoto).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_selectfromgallery).setOnClickListener(itemsOnClick);
        dialog = new Dialog(mContext);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.show();
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismisses first so either choice closes the dialog before the camera or gallery
            // opens.
            if (dialog != null)
                dialog.dismiss();
            switch (v.getId()) {
                // 拍照
                case R.id.tv_takephoto: {
                    PhotoUtils.takePicture(TabMeFragment.this);
                    break;
                }
                // 图库
                case R.id.tv_selectfromgallery:
                    PhotoUtils.selectFromAlbum(TabMeFragment.this);
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The photo flow is camera or album, then crop, then save and upload; each stage's request
        // code selects the next step.
        switch (requestCode) {
            case PhotoUtils.REQUEST_CAMERA:
                // Any result other than 0, the cancel code, crops the image at tempuri.
                if (resultCode != 0)
                    PhotoUtils.startPhotoZoom(this, PhotoUtils.tempuri);
                break;
            case PhotoUtils.REQUEST_ALBUM:
                // Gallery picks crop the uri returned in the intent; a missing intent or uri stops
                // the flow.
                if (intent != null && intent.getData() != null)
                    PhotoUtils.startPhotoZoom(this, intent.getData());
                break;
            case PhotoUtils.REQUEST_CROP:
                // The crop result intent is handed whole to PhotoUtils for saving and upload.
                if (intent != null)
                    PhotoUtils.saveAndUpload(this, intent);
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onViewCreated.
        outState.putParcelable(PhotoUtils.EXTRA_OUTPUT, PhotoUtils.tempuri);
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // Profile or avatar changes only redraw; login and family-member events also close any
        // wait dialog.
        if (event instanceof MobileEvent || event instanceof UpdateMobileAvatarEvent) {
            setData();
        } else if (event instanceof LoginEvent || event instanceof FamilyMemberEvent) {
            hideWaitDialog();
            setData();
        }
    }
}
