/*
 * Records short mono AMR voice clips from the microphone into a generated file and reports live
 * loudness to the caller's Handler. startRecording sets up a fresh MediaRecorder, returns the file
 * path and starts a thread that posts an amplitude level every 100 ms while the recording flag is
 * set. stopRecoding clears that flag, stops the recorder and returns the clip length in seconds;
 * discardRecording stops it and deletes the file. The recorder, file and start time are shared by
 * these calls, so a stop or discard acts on the latest start.
 */
package com.telvetec.childwatch.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;

import com.telvetec.childwatch.MyApp;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorderUtils {

    static final String PREFIX = "voice";
    static final String EXTENSION = ".amr";

    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private String voiceFileName = null;

    private String voiceFilePath = null;

    public boolean isRecording = false;
    /**
     * Caps each clip's length in seconds through setMaxDuration; the size cap of 80 KiB is set
     * separately.
     */
    private int MAX_TIME = 10;//s
    public static final int MIN_TIME = 2;//s
    private Handler handler;

    public VoiceRecorderUtils(Handler handler) {
        this.handler = handler;
    }

    public String startRecording() {
        file = null;
        try {
            // Frees any recorder left from an earlier start before a new one takes the microphone.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder settings
            // and output file, then prepare() before start().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setAudioChannels(1);// 单声道
            recorder.setAudioSamplingRate(8000);//每秒的样本数
            recorder.setAudioEncodingBitRate(12200);//压缩率
            recorder.setMaxFileSize(1024*80);//设置录音最大数据
            recorder.setMaxDuration(MAX_TIME*1000);        //设置录音最大时间

            // Voice file name.
            voiceFileName = PathUtils.getVoiceFileName("send_", TimeUtils.getCurrentDateString());
            voiceFilePath = getVoiceFilePath();
            file = new File(voiceFilePath);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            // The flag is raised before the polling thread below begins, so its loop runs from the
            // start.
            setRecording(true);
            recorder.start();
        } catch (IOException e) {
            // prepare() fails
            LogUtils.i(PREFIX, "prepare() failed  ->" + e);
            // Nothing records: the recorder is let go and no file path is returned.
            recorder.release();
            recorder = null;
            return null;
        }
        // Taken after start() succeeds; stopRecoding measures the clip length from it.
        startTime = new Date().getTime();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Polls every 100 ms until the flag is cleared; any exception from the
                    // recorder ends the thread after it is logged.
                    while (isRecording()) {
                        Message msg = new Message();
                        // getMaxAmplitude gives the peak since the last call, 0 to 32767, scaled
                        // to a level: 16384 * 13 / 32767 = 6. Multiplying first keeps precision,
                        // and 32767 * 13 still fits in an int.
                        msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;//振幅 level最大为13
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    LogUtils.i(PREFIX, e.toString());
                }
            }
        }).start();
        LogUtils.i(PREFIX, "start voice recording to file:" + file.getAbsolutePath());
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 关闭录音,并删除文件
     */
    public void discardRecording() {
        // Does nothing unless a recorder exists; a stop failure is logged, and the recorder is
        // still released, the file deleted and the flag cleared.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                LogUtils.saveLog(MyApp.context(), e.toString(), "exception");
            }
            recorder.release();
            recorder = null;
            if (file != null && file.exists() && !file.isDirectory()) {
                file.delete();
            }
            setRecording(false);
        }
    }

    /**
     * 停止录音
     * 
     * @return 录音秒数, 文件无效时为 -1011, 未在录音时为 0
     */
    public int stopRecoding() {
        int seconds = -1011;
        if (recorder != null) {
            // Cleared first so the amplitude thread stops polling before the recorder is stopped
            // and released.
            setRecording(false);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when no sound was recorded yet (stopped right after start): the file is not valid
                file.delete();
            }
            recorder.release();
            recorder = null;
            // A missing or empty file counts as invalid; an empty one is deleted so no zero-byte
            // clip is left.
            if (file == null || !file.exists() || !file.isFile()) {
                return -1011;
            }
            if (file.length() == 0) {
                file.delete();
                return -1011;
            }
            // The cast applies to the millisecond difference, and integer division then truncates:
            // 2999 ms gives 2 seconds.
            seconds = (int) (new Date().getTime() - startTime) / 1000;
            LogUtils.i(PREFIX, "voice recording finished. seconds:" + seconds + "file length:" + file.length());
        } else {
            seconds = 0;
        }
        return seconds;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public String getVoiceFilePath() {
        // Uses the name set by the latest startRecording; before any start that name is null.
        return PathUtils.generateVoiceFilePath(MyApp.context(), voiceFileName);
    }

    public String getRecvAudioFilePath() {

        return "/Android/data/recvoice/";
    }

    public static String getRevAudioFileName() {
        Time time = new Time();
        time.setToNow();

        // Time.toString() begins with a compact yyyyMMddTHHmmss stamp, and the first 15 characters
        // keep only that, so names differ per second.
        return "RecvAudio" + time.toString().substring(0, 15) + ".amr";
    }
}
