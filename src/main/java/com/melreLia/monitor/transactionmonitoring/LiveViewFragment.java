/*
 * Shows live video from the one device whose serial number arrives in the fragment arguments.
 * onCreateView registers for device events and asks for the device status. An online status for
 * that serial schedules a delayed handler message, which logs in or goes straight to a SystemInfo
 * request. The first SystemInfo reply with channel data builds the channel buttons, shows the
 * control bar and starts playback. mFunDevice, mCanToPlay and isGetSysFirst carry this progress
 * between callbacks, and the handler also auto-hides the channel bar; pausing stops playback and
 * resuming restarts it only once SystemInfo has arrived.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.melreLia.monitor.R;
import com.melreLia.monitor.lib.funsdk.support.FunDevicePassword;
import com.melreLia.monitor.lib.funsdk.support.FunError;
import com.melreLia.monitor.lib.funsdk.support.FunSupport;
import com.melreLia.monitor.lib.funsdk.support.OnFunDeviceListener;
import com.melreLia.monitor.lib.funsdk.support.OnFunDeviceOptListener;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevStatus;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevType;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevice;
import com.melreLia.monitor.lib.funsdk.support.models.FunLoginType;
import com.melreLia.monitor.lib.funsdk.support.models.FunStreamType;
import com.melreLia.monitor.lib.funsdk.support.widget.FunVideoView;
import com.melreLia.monitor.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.melreLia.monitor.util.UIFactory;

public class LiveViewFragment extends Fragment implements OnFunDeviceListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener{

    private RelativeLayout mLayoutPlayWnd = null;
    private FunVideoView mFunVideoView = null;
    private TextView mTextVideoStat = null;
    private LinearLayout mLayoutChannel = null;
    private LinearLayout mCustomToolBar = null;

    /**
     * Read from the "SerialNo" argument in onCreate; if it is null, requestDeviceStatus shows a
     * toast and the whole load sequence never starts.
     */
    private String SerialNo;

    /**
     * Message codes for mHandler: a delayed step after an online status, and the auto-hide timer
     * for the channel bar; MESSAGE_PLAY_MEDIA has no case in handleMessage.
     */
    private final int MESSAGE_DELAY_FINISH = 256;
    private final int MESSAGE_PLAY_MEDIA = 257;
    private final int MESSAGE_AUTO_HIDE_CONTROL_BAR = 258;

    // NVR video channel count
    private int mChannelCount;

    /**
     * Both are reset by requestDeviceStatus; the first SystemInfo reply with channel data sets
     * mCanToPlay and clears isGetSysFirst, so channel buttons are added once per status request.
     */
    private boolean mCanToPlay = false;
    private boolean isGetSysFirst = true;
    /**
     * The channel bar hides itself 10000 ms (10 s) after the last call to showVideoControlBar.
     */
    private final int AUTO_HIDE_CONTROL_BAR_DURATION = 10000; // ms
    private FunDevice mFunDevice = null;
    /**
     * Serial of the device this view waits for; status callbacks for any other serial are ignored.
     */
    private String mCurrDevSn = null;
    /**
     * Used as the device type in the status request and as a fallback when a status reply has a
     * null or unknown type.
     */
    private FunDevType mCurrDevType = FunDevType.EE_DEV_NORMAL_MONITOR;

    public LiveViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            SerialNo = args.getString("SerialNo");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar belongs to the host activity, so it is found there and not in the inflated
        // layout; playRealMedia hides it.
        mCustomToolBar = (LinearLayout)getActivity().findViewById(R.id.customToobar);
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);

        mLayoutPlayWnd = (RelativeLayout)view.findViewById(R.id.layoutPlayWnd);
        mTextVideoStat = (TextView)view.findViewById(R.id.textVideoStat);
        mLayoutChannel = (LinearLayout)view.findViewById(R.id.layoutChannelBtn);

        mFunVideoView = (FunVideoView)view.findViewById(R.id.FunVideoView);
        // The touch listener returns false, so the video view still gets each event after the bar
        // is toggled.
        mFunVideoView.setOnTouchListener(new OnVideoViewTouchListener());
        mFunVideoView.setOnPreparedListener(this);
        mFunVideoView.setOnErrorListener(this);
        mFunVideoView.setOnInfoListener(this);

        // The login type is set before the status request below, so that request runs with local
        // login.
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        FunSupport.getInstance().registerOnFunDeviceListener(this);

        // Starts the chain: status, then delayed message, then login or SystemInfo, then playback.
        requestDeviceStatus();
        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the fullscreen flag that playRealMedia adds to the host window.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        stopMedia();

        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSupport.getInstance().removeOnFunDeviceListener(this);

        // Drops pending auto-hide and delayed-step messages; onDeviceStatusChanged checks mHandler
        // for null, so a status reply after this schedules nothing.
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();

    }

    @Override
    public void onResume() {
        // mCanToPlay becomes true only after the first SystemInfo reply for this view, so resuming
        // earlier does not start playback before the device and channels are known.
        if (mCanToPlay)
            playRealMedia();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback stops on every pause; onResume restarts it only when mCanToPlay is set.
        stopMedia();

        super.onPause();
    }

    @SuppressLint("ClickableViewAccessibility")
    private class OnVideoViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            System.out.println("TTT-->>> event = "+event.getAction());
            // Only ACTION_UP toggles the bar, so one tap toggles once and not on both down and up.
            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                if(mLayoutChannel.getVisibility()==View.VISIBLE)
                {
                    hideVideoControlBar();
                }else{
                    showVideoControlBar();
                }
            }
            return false;
        }
    }

    private void requestDeviceStatus() {
        if(SerialNo==null){
            Toast.makeText(getActivity(), "The serial number is incorrect", Toast.LENGTH_SHORT).show();
            return;
        }


        // Clears the state from an earlier load so later callbacks start from the status step
        // again.
        mFunDevice = null;
        // A view made again (back from the back stack) has no channel buttons yet: SystemInfo
        // builds them and starts playback once more.
        mCanToPlay = false;
        isGetSysFirst = true;
        mCurrDevSn = SerialNo;
        FunSupport.getInstance().requestDeviceStatus(mCurrDevType, SerialNo);
    }

    /**
     * 显示视频通道控制栏
     */
    private void showVideoControlBar() {

        // The visibility check keeps the 200 ms slide-up (from 42 dp below) from replaying when
        // the bar is already shown.
        if (mLayoutChannel.getVisibility() != View.VISIBLE) {
            TranslateAnimation move_up_image = new TranslateAnimation(0f, 0f, UIFactory.dip2px(getActivity(), 42), 0f);
            move_up_image.setDuration(200);
            mLayoutChannel.startAnimation(move_up_image);
            mLayoutChannel.setVisibility(View.VISIBLE);
        }

        // Removing before sending keeps one pending hide, so each call pushes the hide back to 10
        // s from now.
        mHandler.removeMessages(MESSAGE_AUTO_HIDE_CONTROL_BAR);
        mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_HIDE_CONTROL_BAR, AUTO_HIDE_CONTROL_BAR_DURATION);
    }

    /**
     * 隐藏视频通道控制栏
     */
    private void hideVideoControlBar() {

        // Slides the bar 42 dp down over 200 ms unless it is already gone.
        if (mLayoutChannel.getVisibility() != View.GONE) {
            TranslateAnimation move_down_image = new TranslateAnimation(0f, 0f, 0f, UIFactory.dip2px(getActivity(), 42));
            move_down_image.setDuration(200);
            mLayoutChannel.startAnimation(move_down_image);
            mLayoutChannel.setVisibility(View.GONE);
        }

        // Cancels the pending auto-hide, since the bar is already hidden.
        mHandler.removeMessages(MESSAGE_AUTO_HIDE_CONTROL_BAR);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment; every view change in handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {

                case MESSAGE_AUTO_HIDE_CONTROL_BAR:
                    hideVideoControlBar();
                    break;

                // Arrives 1 s after an online status; with no device record the fragment leaves by
                // popping the back stack.
                case MESSAGE_DELAY_FINISH:
                    if(mFunDevice==null){
                        getActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }
                    mFunDevice.loginName = "admin";
                    if(mFunDevice.loginName.length()==0)
                    {
                        mFunDevice.loginName = "admin";
                    }
                    mFunDevice.loginPsw = "";

                    FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), "");
                    FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", "");

                    // Fisheye devices switch the video view into fisheye mode before any playback
                    // starts.
                    if (mFunDevice.devType == FunDevType.EE_DEV_LAMP_FISHEYE)
                        mFunVideoView.setFishEye(true);
                    // The option listener is registered only here, once an online device is known;
                    // onDestroy removes it.
                    FunSupport.getInstance().registerOnFunDeviceOptListener(LiveViewFragment.this);

                    // A device already logged in and connected skips login and goes straight to
                    // SystemInfo.
                    if (mFunDevice.hasLogin() && mFunDevice.hasConnected()) {
                        requestSystemInfo();
                    } else {
                        loginDevice();
                    }
                    break;
            }
        }
    };

    /**
     * 登录设备
     */
    private void loginDevice() {
        // The result comes back in onDeviceLoginSuccess or onDeviceLoginFailed.
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    /**
     * 请求系统信息
     */
    private void requestSystemInfo() {
        // The reply is handled in onDeviceGetConfigSuccess under the name "SystemInfo".
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
    }

    /**
     * 播放实时视频
     */
    private void playRealMedia() {
        // Enters fullscreen and shows the opening text, which stays until onInfo sees buffering
        // end.
        mCustomToolBar.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTextVideoStat.setText(R.string.media_player_opening);
        mTextVideoStat.setVisibility(View.VISIBLE);

        // Remote devices are opened by serial number; otherwise by the gateway IP of the current
        // Wi-Fi network. Both use mFunDevice.CurrChannel.
        if (mFunDevice.isRemote) {
            mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
        } else {
            String Ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
            mFunVideoView.setRealDevice(Ip, mFunDevice.CurrChannel);
        }
        mFunVideoView.setMediaSound(true);
    }

    /**
     * 停止播放视频文件
     */
    private void stopMedia() {
        // mFunVideoView is null until onCreateView has run, and pause or destroy can come before
        // that.
        if (mFunVideoView != null) {
            mFunVideoView.stopPlayback();
            mFunVideoView.stopRecordVideo();
        }
    }

    /**
     * 添加设备通道
     */
    private void addChannelBtn(int ChannelCnt) {

        // Adds a "Channel:" label and one 40 dp button per channel; button i gets id 1000 + i and
        // text i. With 4 channels the ids are 1000 to 1003, shown as 0 to 3.
        int nSideMargin = UIFactory.dip2px(getActivity(), 5);
        int nPadding = UIFactory.dip2px(getActivity(), 3);

        TextView imageTextLabel = new TextView(getActivity());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(nSideMargin, nSideMargin, nSideMargin, nSideMargin);
        imageTextLabel.setLayoutParams(labelParams);
        imageTextLabel.setText("Channel:");
        imageTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIFactory.dip2px(getActivity(), 10));
        imageTextLabel.setTextColor(getResources().getColor(R.color.theme_color));
        mLayoutChannel.addView(imageTextLabel);

        for (int i = 0; i<ChannelCnt; i++) {
            Button btn = new Button(getActivity(), null, R.style.video_control_button);
            btn.setId(1000 + i);
            btn.setTextColor(getResources().getColor(R.color.theme_color));
            btn.setPadding(nPadding, nPadding, nPadding, nPadding);

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(UIFactory.dip2px(getActivity(), 40),
                    UIFactory.dip2px(getActivity(), 40));
            btnParams.setMargins(nSideMargin, nSideMargin, nSideMargin, nSideMargin);
            btn.setLayoutParams(btnParams);
            btn.setBackground(getResources().getDrawable(R.drawable.video_control_button_selector));
            btn.setText(String.valueOf(i));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is checked against mChannelCount; tapping id 1002 with 4 channels
                    // sets CurrChannel to 1002 - 1000 = 2.
                    if (v.getId()>=1000 && v.getId()<(mChannelCount+1000)) {
                        mFunDevice.CurrChannel = v.getId() - 1000;

                        // The current stream is stopped before playRealMedia opens the newly
                        // chosen channel.
                        mFunVideoView.stopPlayback();
                        playRealMedia();
                    }
                }
            });

            mLayoutChannel.addView(btn);
        }
    }

    /**
     * 获取设备状态改变回调
     */
    @Override
    public void onDeviceStatusChanged(FunDevice device) {
        // Ignores status for any device other than the one requested, and any status before a
        // request has been made.
        if (mCurrDevSn == null || !mCurrDevSn.equals(device.getDevSn())) {
            return;
        }

        mFunDevice = device;
        Toast.makeText(getActivity(),"Obtain device status successfully",Toast.LENGTH_SHORT).show();
        // Only an online device moves on; an offline one just shows a toast, and nothing more
        // happens until another status arrives.
        if (device.devStatus == FunDevStatus.STATUS_ONLINE) {
            if (device.devType == null || device.devType == FunDevType.EE_DEV_UNKNOWN) {
                device.devType = mCurrDevType;
            }

            if (mHandler != null) {
                // Removing before sending collapses repeated online statuses within a second into
                // one delayed step, 1 s after the latest.
                mHandler.removeMessages(MESSAGE_DELAY_FINISH);
                mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_FINISH, 1000);
            }
        } else {
            Toast.makeText(getActivity(),"Device Off-Line",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice device) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice device, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice device) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice device, H264_DVR_FILE_DATA[] datas) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice device) {

    }

    /**
     * 设备登录成功回调
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice device) {
        // Acts only for the device record this view holds, matched by id.
        if (mFunDevice == null || device == null || mFunDevice.getId() != device.getId()) {
            return;
        }

        requestSystemInfo();
    }

    @Override
    public void onDeviceLoginFailed(FunDevice device, Integer errCode) {
        Toast.makeText(getActivity(),"Failed to login NVR",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice device, String configName, int nSeq) {

        if ("SystemInfo".equals(configName)) {
            // Later SystemInfo replies are ignored once the first complete one has been handled.
            if (isGetSysFirst) {
                // Without channel data the code asks for channel names and requests SystemInfo
                // again; isGetSysFirst stays true, so this repeats for each reply until channel is
                // set.
                if(device.channel == null){
                    FunSupport.getInstance().requestGetDevChnName(device);
                    requestSystemInfo();
                    return;
                }
                int channelCnt = device.channel.nChnCount;
                // Only a device with more than one channel gets buttons; otherwise mChannelCount
                // keeps its previous value (0 at first).
                if (channelCnt > 1) {
                    mChannelCount = channelCnt;
                    addChannelBtn(channelCnt);
                }

                showVideoControlBar();

                // From here on, onResume restarts playback after a pause.
                mCanToPlay = true;
                isGetSysFirst = false;
                playRealMedia();
            }
        }

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice device, Integer errCode) {
        Toast.makeText(getActivity(),FunError.getErrorStr(errCode),Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice device, String configName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice device, String configName, Integer errCode) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice device, String OptName) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice device, String OptName, Integer nMsgSeq) {

    }

    /**
     * multimedia player prepared
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * multimedia player errors
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled under the MediaPlayer.OnErrorListener
        // contract.
        Toast.makeText(getActivity(),"Fail to play video : "+FunError.getErrorStr(extra),Toast.LENGTH_SHORT).show();

        // on these stream errors retry with the secondary stream
        if (-210009 == extra || -210008 == extra) {
            if (mFunVideoView != null) {
                // The stream type is switched before playRealMedia, so the reopened stream uses
                // the secondary stream.
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                playRealMedia();
            }
        }

        return true;
    }

    /**
     * multimedia player info
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Shows the buffering text while buffering and hides it at buffering end; this also hides
        // the opening text from playRealMedia.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            mTextVideoStat.setText(R.string.media_player_buffering);
            mTextVideoStat.setVisibility(View.VISIBLE);
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            mTextVideoStat.setVisibility(View.GONE);
        }

        return true;
    }

}
