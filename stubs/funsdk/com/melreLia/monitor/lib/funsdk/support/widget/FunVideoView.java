// Stand-in for the NVR vendor SDK wrapper's video view. It plays nothing: it keeps what it was asked
// to play, reports prepared, tells the record window's start and end (epoch seconds) and the
// position, and seeks within it.
package com.melreLia.monitor.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.melreLia.monitor.lib.funsdk.support.models.FunStreamType;

public class FunVideoView extends View {

    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnInfoListener mInfoListener;
    private FunStreamType mStreamType = FunStreamType.STREAM_MAIN;
    private boolean mFishEye;
    private boolean mSound;
    private String mDevice;
    private int mChannel;
    private int mStartTime;
    private int mEndTime;
    private int mPosition;

    private final Runnable mPrepared = new Runnable() {
        @Override
        public void run() {
            if (mPreparedListener != null) mPreparedListener.onPrepared(null);
        }
    };

    public FunVideoView(Context context) {
        super(context);
    }

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mInfoListener = l;
    }

    public void setStreamType(FunStreamType streamType) {
        mStreamType = streamType;
    }

    public void setFishEye(boolean fishEye) {
        mFishEye = fishEye;
    }

    public void setMediaSound(boolean sound) {
        mSound = sound;
    }

    /** Live video of one channel of the device with this serial number (or address). */
    public void setRealDevice(String device, int channel) {
        play(device, channel, 0, 0);
    }

    /** Recorded video of one channel, from start to end in epoch seconds. */
    public void playRecordByTime(String devSn, int start, int end, int channel) {
        play(devSn, channel, start, end);
    }

    private void play(String device, int channel, int start, int end) {
        mDevice = device;
        mChannel = channel;
        mStartTime = start;
        mEndTime = end;
        mPosition = start;
        removeCallbacks(mPrepared);
        post(mPrepared);
    }

    public void stopPlayback() {
        removeCallbacks(mPrepared);
        mDevice = null;
    }

    public void stopRecordVideo() {
    }

    /** No picture is decoded, so no capture is written. */
    public String captureImage(String path) {
        return null;
    }

    public void seek(int time) {
        mPosition = time;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public int getPosition() {
        return mPosition;
    }

    /** What is playing: the device's serial number (or address), null when stopped. */
    public String getPlayingDevice() {
        return mDevice;
    }

    public int getPlayingChannel() {
        return mChannel;
    }
}
