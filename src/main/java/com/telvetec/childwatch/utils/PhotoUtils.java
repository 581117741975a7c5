package com.telvetec.childwatch.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.litepal.LitePalHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar picture: taken with the camera (request 50) or picked from the album (request 60),
 * cropped square (request 70), then saved and uploaded over HTTP. From an Activity
 * (WatchInfoSetActivity) it is the current watch's avatar, from a Fragment (TabMeFragment) this
 * phone's. The service answers the upload with a push (27 or 28) that refreshes the avatar.
 */
public class PhotoUtils {

    public static final String EXTRA_OUTPUT = MediaStore.EXTRA_OUTPUT;
    public static final int REQUEST_CAMERA = 50;
    public static final int REQUEST_ALBUM = 60;
    public static final int REQUEST_CROP = 70;
    /**
     * Side of the square crop in pixels, asked of the cropper through outputX and outputY.
     */
    private static final int AVATAR_SIZE = 200;

    /** Where the camera writes the photo; kept by the callers across recreation. */
    public static Uri tempuri;

    public static void takePicture(Activity activity) {
        activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
    }

    public static void takePicture(Fragment fragment) {
        // The result comes back to the Fragment's onActivityResult, not only the Activity's.
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), REQUEST_CAMERA);
    }

    public static void selectFromAlbum(Activity activity) {
        activity.startActivityForResult(albumIntent(), REQUEST_ALBUM);
    }

    public static void selectFromAlbum(Fragment fragment) {
        fragment.startActivityForResult(albumIntent(), REQUEST_ALBUM);
    }

    public static void startPhotoZoom(Activity activity, Uri uri) {
        activity.startActivityForResult(cropIntent(uri), REQUEST_CROP);
    }

    public static void startPhotoZoom(Fragment fragment, Uri uri) {
        fragment.startActivityForResult(cropIntent(uri), REQUEST_CROP);
    }

    /** Uploads the cropped picture as the current watch's avatar. */
    public static void saveAndUpload(Activity activity, Intent data) {
        // The watch id is read at upload time, so the current watch then is the one updated.
        upload(activity, data, Constants.UPLOADWATCHAVATAR, LitePalHelper.getCurWatchId());
    }

    /** Uploads the cropped picture as this phone's avatar. */
    public static void saveAndUpload(Fragment fragment, Intent data) {
        upload(fragment.getActivity(), data, Constants.UPLOADMOBILEAVATAR, LitePalHelper.getMobileId());
    }

    /** The camera writes into a new entry of the phone's pictures, whose uri is tempuri. */
    private static Intent cameraIntent(Context context) {
        ContentValues values = new ContentValues();
        // The millisecond time keeps display names of separate shots apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // tempuri is replaced on every camera start, so only the latest shot's uri is kept.
        tempuri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(EXTRA_OUTPUT, tempuri);
    }

    private static Intent albumIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");
    }

    private static Intent cropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the cropper read a content uri it could not open on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        // return-data asks for the cropped bitmap in the "data" extra, which upload reads first.
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * The crop result comes as the "data" bitmap, or as a uri from croppers that write a file.
     */
    private static void upload(final Context context, Intent data, String url, long id) {
        Bundle extras = data.getExtras();
        // A bundle without "data" leaves photo null and the uri is tried instead.
        Bitmap photo = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (photo == null) {
            photo = BitmapUtils.uriToBitmap(context, data.getData());
        }
        if (photo == null) {
            ToastUtils.showShortToast(context, "未获取到图片");
            return;
        }
        // One fixed cache file, overwritten by each upload.
        File file = new File(context.getCacheDir(), "avatar.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastUtils.showShortToast(context, "头像保存失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // id names the watch or phone the avatar belongs to.
        params.addBodyParameter("id", String.valueOf(id));
        // A new value per request, the send time in milliseconds.
        params.addBodyParameter("reqId", String.valueOf(System.currentTimeMillis()));
        params.addBodyParameter("file", file, "image/jpeg");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply without "success": true counts as a failed upload.
                    if (!new JSONObject(result).optBoolean("success")) {
                        ToastUtils.showShortToast(context, "头像上传失败");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is reported like a network error.
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("avatar upload: " + ex);
                ToastUtils.showShortToast(context, "头像上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // the file is overwritten by the next upload
            }
        });
    }
}
