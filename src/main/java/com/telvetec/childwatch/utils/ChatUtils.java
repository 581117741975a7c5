/*
 * Plays alert sounds from the app's assets and turns a chat's location into a readable address.
 * playAlert() maps the stored alert sound choice to an asset name and hands it to VoicePlayUtils,
 * while playAlert(String) plays a named asset itself on the ring stream. getAddressByLatLng
 * converts the chat's coordinates and starts an asynchronous reverse-geocode query. Its result
 * goes into a text view and back into the chat record.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.Watch;

import java.io.IOException;

public class ChatUtils {
    /**
     * Holds the player made by the latest playAlert(String) call; each call replaces it.
     */
    static MediaPlayer mediaPlayer;

    public static void playAlert() {
        String fileName = "";
        // With nothing stored, the default sound type is used.
        int sos_sound_type = MyApp.getPreferences().getInt(SoundVibrationActivity.SOS_SOUND_TYPE, SoundVibrationActivity.SOS_SOUND_TYPE_DEFALUT);
        switch (sos_sound_type) {
            case SoundVibrationActivity.SOS_SOUND_TYPE_DEFALUT:
                fileName = "sos_defalut.mp3";
                break;
            case SoundVibrationActivity.SOS_SOUND_TYPE_CAR:
                fileName = "sos_car.mp3";
                break;
            case SoundVibrationActivity.SOS_SOUND_TYPE_ELECTRIC:
                fileName = "sos_electric.mp3";
                break;
            case SoundVibrationActivity.SOS_SOUND_TYPE_TRAIN:
                fileName = "sos_train.mp3";
                break;
        }
        VoicePlayUtils.playVoice(fileName);
    }

    public static void playAlert(String fileName) {
        try {
            // The asset is opened as a descriptor so the player can read it by start offset and
            // length within the packaged file.
            AssetFileDescriptor assetFileDescriptor = MyApp.getInstance().getAssets().openFd(fileName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // prepare runs synchronously, so start below only follows a finished prepare; an
            // IOException from opening or preparing is printed and nothing plays.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends the player stops and releases itself, so no caller has
                    // to.
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void getAddressByLatLng(final Context context, final Chat chat, final TextView tvAddress) {
        GeocodeSearch geo = new GeocodeSearch(context);
        GeocodeSearch.OnGeocodeSearchListener l = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A null result or a missing formatted address changes nothing, so the text view
                // keeps whatever it showed before.
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    LogUtils.i("address = " + address);
                    // An empty address shows the "location failed" text, in tvAddress only while it
                    // still shows this chat. Only a non-empty address is written back to the chat record.
                    if (Integer.valueOf(chat.getId()).equals(tvAddress.getTag())) {
                        tvAddress.setText(context.getString(R.string.location_of_baby, address.equals("") ? context.getString(R.string.location_failed) : address));
                    }
                    if (!address.equals("")) {
                        LitePalHelper.updateSOSChatAddress(chat, address);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                LogUtils.i("--------onGeocodeSearched---------------");

            }
        };
        // The listener is attached before the query is sent so the asynchronous answer reaches it.
        geo.setOnGeocodeSearchListener(l);
        // The chat's own coordinates are converted first. If that gives null, the logged-in
        // watch's stored position is tried, and if that also fails the failed-location text is
        // shown at once without any query.
        LatLng latLng = MapUtils.earthToHuoXin(new LatLng(chat.getLat(), chat.getLon(), false));
        if (latLng == null) {
            Watch curLoginWatch = LitePalHelper.getCurLoginWatch();
            latLng = MapUtils.earthToHuoXin(new LatLng(curLoginWatch.getLat(), curLoginWatch.getLon(), false));
        }
        if (latLng != null) {
            LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
            // Searches around the converted point, whose coordinates are declared as the map
            // service's own type with GeocodeSearch.AMAP.
            RegeocodeQuery query = new RegeocodeQuery(point, 100, GeocodeSearch.AMAP);
            geo.getFromLocationAsyn(query);
        } else {
            tvAddress.setText(context.getString(R.string.location_of_baby, context.getString(R.string.location_failed)));
        }
    }
}
