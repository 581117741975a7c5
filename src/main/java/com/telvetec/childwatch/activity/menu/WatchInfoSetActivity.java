/*
 * Lets the user view and edit the logged-in watch's profile. Nickname, age, weight, height and
 * gender are loaded into the form from the stored watch. The avatar can be replaced by camera or
 * gallery followed by a crop step, and the number row opens a separate screen. Save builds an
 * update protocol from the form plus the stored watch's other fields and sends it behind a wait
 * dialog. The reply arrives as an event in onEventMainThread, which hides that dialog, reloads the
 * avatar and number, and closes the screen on success. The camera's temporary URI lives in
 * PhotoUtils.tempuri and survives recreation through the saved-instance bundle.
 */
package com.telvetec.childwatch.activity.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.PhotoUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

public class WatchInfoSetActivity extends ScrollerBaseUIActivity implements View.OnClickListener {
    private EditText etWatchNickname;
    private EditText etWatchAge;
    private EditText etWatchWeight;
    private EditText etWatchHeight;
    private TextView tvWatchNumber;

    private ImageView ivWatchSexBoy, ivWatchSexGirl;
    private RoundedImageView ivWatchAvatar;
    /**
     * Read once in onCreate. When it is null no view is bound and no listener is set, so none of
     * the click handlers here can fire.
     */
    private Watch curLoginWatch;
    /**
     * The photo source picker, kept so itemsOnClick can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.setTitle(getString(R.string.baby_info));
        backListener();
        View view = mInflater.inflate(R.layout.activity_watch_info_set, null);
        addMainView(view);
        curLoginWatch = LitePalHelper.getCurLoginWatch();
        if (curLoginWatch != null) {
            initView(view);
        }
        // Restores the camera output URI saved in onSaveInstanceState, so a camera result
        // delivered to a recreated activity still has a photo to crop.
        if (savedInstanceState != null) {
            PhotoUtils.tempuri = savedInstanceState.getParcelable(PhotoUtils.EXTRA_OUTPUT);
        }
    }

    private void initView(View view) {
        ivWatchSexBoy = (ImageView) view.findViewById(R.id.iv_watch_sex_boy);
        ivWatchSexBoy.setOnClickListener(this);
        ivWatchSexGirl = (ImageView) view.findViewById(R.id.iv_watch_sex_girl);
        ivWatchSexGirl.setOnClickListener(this);
        ivWatchAvatar = (RoundedImageView) view.findViewById(R.id.iv_watch_avatar);
        ivWatchAvatar.setOnClickListener(this);
        tvWatchNumber = (TextView) view.findViewById(R.id.tv_watch_number);
        tvWatchNumber.setOnClickListener(this);
        // Gender 1 selects the boy image and 2 the girl image. Any other value, such as 0, leaves
        // both unselected, and save then sends 0 unless one is tapped.
        ivWatchSexBoy.setSelected(curLoginWatch.getGender() == 1);
        ivWatchSexGirl.setSelected(curLoginWatch.getGender() == 2);

        view.findViewById(R.id.save).setOnClickListener(this);
        etWatchNickname = (EditText) view.findViewById(R.id.et_watch_nickname);
        etWatchNickname.setText(curLoginWatch.getNickName());

        etWatchAge = (EditText) view.findViewById(R.id.et_watch_age);
        etWatchAge.setText(String.valueOf(curLoginWatch.getAge()));

        etWatchWeight = (EditText) view.findViewById(R.id.et_watch_weight);
        etWatchWeight.setText(String.valueOf(curLoginWatch.getWeight()));

        etWatchHeight = (EditText) view.findViewById(R.id.et_watch_height);
        etWatchHeight.setText(String.valueOf(curLoginWatch.getHeight()));
        // Runs last because it needs ivWatchAvatar and tvWatchNumber bound above.
        setData();
    }

    /**
     * Reloads the avatar and number from the cached watch; it runs again after each watch or
     * avatar event, when a watch is logged in, so the screen shows the latest data.
     */
    private void setData() {
        PicassoUtils.showImage(mBaseActivity, AvatarUrlUtil.getWatchAvatarUrl(curLoginWatch.getWatchId()), R.mipmap.defalut_baby, ivWatchAvatar);
        String watch_number = String.valueOf(curLoginWatch.getNumber());
        // A number of 0 shows the not-set text; 12345 shows as 12345.
        tvWatchNumber.setText(MyTextUtils.isEmpty(watch_number) || "0".equals(watch_number) ? getString(R.string.not_set) : watch_number);
    }


    @Override
    public void onClick(View view) {
        // The boy and girl images act as a pair: selecting one clears the other, and only submit
        // reads the choice.
        switch (view.getId()) {
            case R.id.iv_watch_avatar:
                showSelectedPhotoDialog();
                break;
            case R.id.tv_watch_number:
                startActivity(ModifyNumberActivity.openModifyNumberActivity(mBaseActivity, 0));
                break;
            case R.id.iv_watch_sex_boy:
                ivWatchSexBoy.setSelected(true);
                ivWatchSexGirl.setSelected(false);
                break;
            case R.id.iv_watch_sex_girl:
                ivWatchSexBoy.setSelected(false);
                ivWatchSexGirl.setSelected(true);
                break;
            case R.id.save:
                submit();
                break;
        }
    }


    private void showSelectedPhotoDialog() {
        final View view = mInflater.inflate(R.layout.layout_dialog_select_photo, null);
        View tvTakePhoto = view.findViewById(R.id.tv_takephoto);
        View tvSelectFromGallery = view.findViewById(R.id.tv_selectfromgallery);
        tvTakePhoto.setOnClickListener(itemsOnClick);
        tvSelectFromGallery.setOnClickListener(itemsOnClick);
        // A new dialog is built on each tap, and the field holds the latest one for itemsOnClick
        // to close.
        dialog = new Dialog(mBaseActivity);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.show();
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissed before the camera or gallery is launched, so it is gone when the user
            // comes back.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (view.getId()) {
                case R.id.tv_takephoto:
                    PhotoUtils.takePicture(WatchInfoSetActivity.this);
                    break;
                case R.id.tv_selectfromgallery:
                    PhotoUtils.selectFromAlbum(WatchInfoSetActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtils.REQUEST_CAMERA:
                // Any result other than cancel proceeds. The photo is read from
                // PhotoUtils.tempuri, not from data.
                if (resultCode != Activity.RESULT_CANCELED) {
                    PhotoUtils.startPhotoZoom(WatchInfoSetActivity.this, PhotoUtils.tempuri);
                }
                break;
            case PhotoUtils.REQUEST_ALBUM:
                // The gallery returns its pick as the intent's data URI; a null intent or a null
                // URI is ignored.
                if (data != null && data.getData() != null) {
                    PhotoUtils.startPhotoZoom(WatchInfoSetActivity.this, data.getData());
                }
                break;
            case PhotoUtils.REQUEST_CROP:
                // The cropped result goes to saveAndUpload, ending the chain of camera or album,
                // then crop, then upload.
                if (data != null) {
                    PhotoUtils.saveAndUpload(this, data);
                }
                break;
        }
    }


    private void submit() {
        // Re-read from storage rather than taken from curLoginWatch. Fields not on the form
        // (number, location, battery, grade, avatar) are copied from it, so the update carries
        // them unchanged.
        Watch watch = LitePalHelper.getCurLoginWatch();
        if (watch == null) {
            ToastUtils.showLongToast(mBaseActivity, "数据错误,稍候再试!");
        } else {
            long watchId = watch.getWatchId();
            String nickname = etWatchNickname.getText().toString().trim();
            long number = watch.getNumber();
            int locationType = watch.getLocationType();
            double lon = watch.getLon(), lat = watch.getLat();
            int battery = watch.getBattery();
            // A blank age, height or weight becomes 0. Any other text must parse as an int, or
            // parseInt throws NumberFormatException before anything is sent.
            int age = Integer.parseInt(etWatchAge.getText().toString().trim().equals("") ? "0" : etWatchAge.getText().toString().trim());
            int grade = watch.getGrade();
            String avatar = watch.getAvatar();
            int gender = 0;//boy,1;girl,2
            if (ivWatchSexBoy.isSelected()) {
                gender = 1;
            } else if (ivWatchSexGirl.isSelected()) {
                gender = 2;
            }
            int height = Integer.parseInt(etWatchHeight.getText().toString().trim().equals("") ? "0" : etWatchHeight.getText().toString().trim());
            int weight = Integer.parseInt(etWatchWeight.getText().toString().trim().equals("") ? "0" : etWatchWeight.getText().toString().trim());
            SmartWatch.Protocols protocol = ProtocolHelper.initUpWatchInfo(watchId, nickname, number, locationType, lon, lat, battery, age, grade, avatar, gender, height, weight);
            // The wait dialog shown here is hidden in onEventMainThread when a WatchEvent or
            // UpdateWatchAvatarEvent arrives.
            MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending camera capture keeps its output URI.
        outState.putParcelable(PhotoUtils.EXTRA_OUTPUT, PhotoUtils.tempuri);
    }


    @Override
    public void onEventMainThread(Object object) {

        // Both event types hide the wait dialog and refresh the avatar and number, covering both a
        // finished avatar upload and a save reply.
        if (object instanceof WatchEvent || object instanceof UpdateWatchAvatarEvent) {
            hideWaitDialog();
            // Without a watch the views were never bound, so there is nothing to reload.
            if (curLoginWatch != null) {
                setData();
            }
            if (object instanceof WatchEvent) {
                WatchEvent watchEvent = (WatchEvent) object;
                // Unbind events only hide the dialog and refresh. A successful non-unbind event
                // shows a toast and leaves the screen; a failed one shows a toast and stays, so
                // the form can be saved again.
                if (watchEvent.isSucceed() && !watchEvent.isUnbind()) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
                    onBackPressed();
                } else if (!watchEvent.isSucceed() && !watchEvent.isUnbind()) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_failed));
                }
            }
        }
    }
}
