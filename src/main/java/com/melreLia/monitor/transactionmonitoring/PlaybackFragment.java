/*
 * Plays back a short recorded clip from a monitoring device around one moment passed in the
 * fragment arguments. onCreate turns the date-time, channel and serial number into a window
 * running from 30 seconds before to 5 seconds after that moment. onCreateView wires up the seek
 * bar and video view, registers for device callbacks and asks for the device status. When an
 * online status for the matching serial arrives, a delayed handler message sets local credentials
 * and searches records in the window. A non-empty result starts full-screen playback of that
 * window. The same handler runs the 500 ms progress refresh loop and the debounced seeks, and
 * onDestroy stops playback, unregisters and drops pending messages.
 */
package com.melreLia.monitor.transactionmonitoring;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.melreLia.monitor.R;
import com.melreLia.monitor.lib.funsdk.support.FunDevicePassword;
import com.melreLia.monitor.lib.funsdk.support.FunError;
import com.melreLia.monitor.lib.funsdk.support.FunSupport;
import com.melreLia.monitor.lib.funsdk.support.OnFunDeviceListener;
import com.melreLia.monitor.lib.funsdk.support.OnFunDeviceRecordListener;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevRecordFile;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevStatus;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevType;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevice;
import com.melreLia.monitor.lib.funsdk.support.models.FunLoginType;
import com.melreLia.monitor.lib.funsdk.support.widget.FunVideoView;
import com.melreLia.monitor.lib.sdk.struct.SDK_SearchByTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered with FunSupport as both a device listener and a record listener. Only the
 * status-change and record-list callbacks do any work.
 */
public class PlaybackFragment extends Fragment implements OnFunDeviceListener, OnFunDeviceRecordListener {

    /**
     * Stays null until a status callback for mCurrDevSn arrives. The delayed search and the
     * playback both read the device from here.
     */
    private FunDevice       mFunDevice = null;
    private String          mCurrDevSn = null;
    /**
     * Sent with the status request, and also used as a fallback when the device reports a null or
     * unknown type.
     */
    private FunDevType      mCurrDevType = FunDevType.EE_DEV_NORMAL_MONITOR;

    private String          SerialNo;
    private Calendar        calendar;
    private int             PlaybackChannel;
    /**
     * Holds the from/to window as string parts of three elements each: year, month, day and hour,
     * minute, second. onSearchFile parses them to ints.
     */
    private String[]        fromPlaybackDate;
    private String[]        fromPlaybackTime;
    private String[]        toPlaybackDate;
    private String[]        toPlaybackTime;

    private String          tempPlaybackDateTime;
    /**
     * Window bounds in epoch milliseconds; playRecordVideoByTime converts them to seconds.
     */
    private long            fromTimestamp;
    private long            toTimestamp;


    /**
     * Message codes for the handler below; the refresh and seek codes are removed before
     * resending, so at most one of each is pending.
     */
    private final int MESSAGE_DELAY_FINISH = 0x100;
    private final int MESSAGE_REFRESH_PROGRESS = 0x102;
    private final int MESSAGE_SEEK_PROGRESS = 0x103;
    private final int MESSAGE_SET_IMAGE = 0x104;

    private FunVideoView        mVideoView = null;
    private RelativeLayout      mLayoutProgress = null;
    private TextView            mTextCurrTime = null;
    private TextView            mTextDuration = null;
    private SeekBar             mSeekBar = null;
    private RelativeLayout       mLayoutVideoWnd = null;
    private LinearLayout        mCustomToolBar = null;
    /**
     * Span in seconds between the video view's start and end times, set in refreshPlayInfo.
     */
    private int                 MaxProgress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            // Expected in the pattern yyyy-MM-dd HH:mm:ss, the same pattern used to format the
            // window bounds below.
            tempPlaybackDateTime = bundle.getString("DateTime");
            DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = null;
            try {
                d = sdf.parse(tempPlaybackDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Example: a moment of 12:00:10 gives a window from 11:59:40 to 12:00:15.
            fromTimestamp = d.getTime() - (30 * 1000); // Subtract 30 seconds
            toTimestamp = d.getTime() + (5 * 1000); // Add 5 seconds

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date fromDate = new Date(fromTimestamp);
            Date toDate = new Date(toTimestamp);
            String fromTemp = dateFormat.format(fromDate);
            String toTemp = dateFormat.format(toDate);
            // Splitting on the single space, then on "-" and ":", yields zero-padded parts such as
            // "09", which Integer.parseInt accepts.
            String[] from_all = fromTemp.split(" ");
            String[] to_all = toTemp.split(" ");
            fromPlaybackDate = from_all[0].split("-");
            fromPlaybackTime = from_all[1].split(":");
            toPlaybackDate = to_all[0].split("-");
            toPlaybackTime = to_all[1].split(":");
            // The channel arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException.
            PlaybackChannel  = Integer.parseInt(bundle.getString("Channel"));
            SerialNo = bundle.getString("SerialNo");

        }

        // Captures the current time when the fragment is created; playRecordVideoByTime reads
        // today's year, month and day from it.
        calendar = Calendar.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up in the host activity, not this fragment's layout, so playback can hide it when
        // going full screen.
        mCustomToolBar= (LinearLayout)getActivity().findViewById(R.id.customToobar);


        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_playback, container, false);

        mLayoutVideoWnd = (RelativeLayout) root.findViewById(R.id.layoutPlayWnd);
        mLayoutProgress = (RelativeLayout) root.findViewById(R.id.videoProgressArea);
        mTextCurrTime = (TextView) root.findViewById(R.id.videoProgressCurrentTime);
        mTextDuration = (TextView) root.findViewById(R.id.videoProgressDurationTime);
        mSeekBar = (SeekBar) root.findViewById(R.id.videoProgressSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags schedule a seek; the setProgress calls made by refreshProgress
                // report fromUser as false and so cannot trigger a seek loop.
                if(fromUser){
                    if(mHandler != null){
                        // Debounces the drag: each change within 300 ms replaces the pending seek,
                        // so only the last position is sought.
                        mHandler.removeMessages(MESSAGE_SEEK_PROGRESS);
                        Message msg = new Message();
                        msg.what = MESSAGE_SEEK_PROGRESS;
                        msg.arg1 = progress;
                        mHandler.sendMessageDelayed(msg, 300);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Video view & initialization
        mVideoView = (FunVideoView) root.findViewById(R.id.funRecVideoView);
        // Once the stream is prepared, sets up the progress range, captures a frame and posts its
        // path to the handler.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                refreshPlayInfo();
                String videoScreenShotImgPath = mVideoView.captureImage(null);

                Message msg = Message.obtain();
                msg.what = MESSAGE_SET_IMAGE;
                msg.obj = videoScreenShotImgPath;
                mHandler.sendMessageDelayed(msg, 200);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getActivity(), "Fail to play video : " + FunError.getErrorStr(extra), Toast.LENGTH_SHORT).show();
                // Returning true reports the error as handled by this listener.
                return true;
            }
        });

        // Local login type is set before the status request so the lookup uses it.
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        FunSupport.getInstance().registerOnFunDeviceListener(this);

        // Starts the chain: status callback, delayed credential setup, file search, then playback.
        requestDeviceStatus();
        return root;
    }

    @Override
    public void onDestroy() {
        // Clears the full-screen flag that playRecordVideoByTime adds.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The record listener is only added in the delayed-finish step, but removing it here
        // covers both cases.
        FunSupport.getInstance().removeOnFunDeviceRecordListener(this);
        FunSupport.getInstance().removeOnFunDeviceListener(this);

        if(mHandler != null){
            // Drops every pending refresh, seek and search message. Nulling the handler then makes
            // every guarded caller a no-op.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    private void requestDeviceStatus(){
        // A missing or empty serial number stops here, and no device request is sent.
        if(SerialNo == null || SerialNo.length() == 0)
        {
            Toast.makeText(getActivity(), "The serial number is incorrect", Toast.LENGTH_SHORT).show();
            return;
        }

        // Cleared so the old device is not used until a new status callback for this serial
        // arrives.
        mFunDevice = null;
        mCurrDevSn = SerialNo;
        FunSupport.getInstance().requestDeviceStatus(mCurrDevType, SerialNo);
    }


    /**
     * Builds a one-bit channel mask, e.g. channel 0 gives 1 and channel 3 gives 8 (1 << 3).
     */
    private int MasktoInt(int channel)
    {
        int val = 0;
        val |= 1 << channel;
        System.out.println("TTTT-------maskofchannel = " + val);
        return val;
    }



    /**
     * Routes delayed work back through one handler: the post-status setup, the repeating progress
     * refresh and the debounced seek.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_DELAY_FINISH:
                    // Skips setup if no status callback has delivered a device yet.
                    if(mFunDevice != null){
                        mFunDevice.loginName = "admin";
                        if(mFunDevice.loginName.length() == 0){
                            mFunDevice.loginName = "admin";
                        }
                        // Saves the password and sets the local credentials first, then registers
                        // for record callbacks before searching, so the search result reaches this
                        // fragment.
                        mFunDevice.loginPsw = "";
                        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
                        FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), mFunDevice.loginName, mFunDevice.loginPsw);
                        FunSupport.getInstance().registerOnFunDeviceRecordListener(PlaybackFragment.this);
                        onSearchFile();
                    }
                    break;
                case MESSAGE_REFRESH_PROGRESS:
                    // Refreshes, then schedules the next refresh 500 ms later. The loop continues
                    // until cleanProgressInterval or onDestroy removes it.
                    refreshProgress();
                    resetProgressInterval();
                    break;
                case MESSAGE_SEEK_PROGRESS:
                    seekRecordVideo(msg.arg1);
                    break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * Builds a by-time record query for the single channel in the mask over the from/to window.
     * The result arrives in onRequestRecordListSuccess or onRequestRecordListFailed.
     */
    private void onSearchFile(){

        SDK_SearchByTime searchByTime = new SDK_SearchByTime();
        // Stream types and file type are all set to zero.
        searchByTime.st_6_nHighStreamType = 0;
        searchByTime.st_7_nLowStreamType = 0;

        int mask = MasktoInt(PlaybackChannel);
        searchByTime.st_1_nLowChannel = mask;  // 通道
        searchByTime.st_2_nFileType = 0;

        // Begin time comes from the from arrays and end time from the to arrays, each part parsed
        // from its zero-padded string.
        searchByTime.st_3_stBeginTime.st_0_year = Integer.parseInt(fromPlaybackDate[0]);
        searchByTime.st_3_stBeginTime.st_1_month = Integer.parseInt(fromPlaybackDate[1]);
        searchByTime.st_3_stBeginTime.st_2_day = Integer.parseInt(fromPlaybackDate[2]);
        searchByTime.st_3_stBeginTime.st_4_hour = Integer.parseInt(fromPlaybackTime[0]);
        searchByTime.st_3_stBeginTime.st_5_minute = Integer.parseInt(fromPlaybackTime[1]);
        searchByTime.st_3_stBeginTime.st_6_second = Integer.parseInt(fromPlaybackTime[2]);

        searchByTime.st_4_stEndTime.st_0_year = Integer.parseInt(toPlaybackDate[0]);
        searchByTime.st_4_stEndTime.st_1_month = Integer.parseInt(toPlaybackDate[1]);
        searchByTime.st_4_stEndTime.st_2_day = Integer.parseInt(toPlaybackDate[2]);
        searchByTime.st_4_stEndTime.st_4_hour = Integer.parseInt(toPlaybackTime[0]);
        searchByTime.st_4_stEndTime.st_5_minute = Integer.parseInt(toPlaybackTime[1]);
        searchByTime.st_4_stEndTime.st_6_second = Integer.parseInt(toPlaybackTime[2]);

        FunSupport.getInstance().requestDeviceFileListByTime(mFunDevice, searchByTime);
    }

    /**
     * 刷新播放进度
     */
    private void refreshPlayInfo(){
        // Times are in seconds; e.g. start 1000 and end 1035 give a seek bar max of 35.
        int startTm = mVideoView.getStartTime();
        int endTm = mVideoView.getEndTime();
        MaxProgress = endTm-startTm;
        Log.i("startTm", "TTTT----" + startTm);
        Log.i("endTm", "TTTT----" + endTm);
        Log.i("MaxProgress", "TTT----" + MaxProgress);
        // Only a positive, increasing range shows the progress area and starts the refresh loop.
        // Otherwise the area is hidden and any pending refresh is removed.
        if(startTm > 0 && endTm > startTm){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            // Seconds are multiplied by 1000L as a long before building the Date, so the product
            // does not overflow int.
            mTextCurrTime.setText(format.format(new Date(startTm * 1000L)));
            mTextDuration.setText(format.format(new Date(endTm * 1000L)));
            mSeekBar.setMax(endTm - startTm);
            mSeekBar.setProgress(0);
            mLayoutProgress.setVisibility(View.VISIBLE);

            resetProgressInterval();
        }else{
            mLayoutProgress.setVisibility(View.GONE);
            cleanProgressInterval();
        }
    }

    /**
     * 定时刷新进度条
     */
    private void refreshProgress(){
        // The position is in absolute seconds; e.g. start 1000 and position 1012 give progress 12.
        int pos = mVideoView.getPosition();
        // A non-positive position leaves the time label and seek bar unchanged.
        if(pos > 0){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            mTextCurrTime.setText(format.format(new Date(pos * 1000L)));
            Log.i("TTTT", "TTTT----" + format.format(new Date(pos * 1000L)));
            int progress = pos - mVideoView.getStartTime();
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * 设置进度条刷新时间间隔
     */
    private void resetProgressInterval(){
        if(mHandler != null){
            // Removing before sending keeps a single pending refresh, even when this is called
            // from both refreshPlayInfo and the handler.
            mHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 500);
        }
    }

    /**
     * 拖拽到指定位置播放视频
     */
    private void seekRecordVideo(int progress){
        if(mVideoView != null){
            // Reverses the mapping in refreshProgress: progress 12 with start 1000 seeks to 1012.
            int seekTime = mVideoView.getStartTime() + progress;
            mVideoView.seek(seekTime);
        }
    }

    /**
     * 清除进度刷新
     */
    private void cleanProgressInterval(){
        if(mHandler != null){
            mHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
        }
    }

    private void playRecordVideoByTime(FunDevRecordFile file){
        // Switches to full screen: hides the activity toolbar, sets the window flag, and makes the
        // video window fill its parent with no top margin.
        mCustomToolBar.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutVideoWnd.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        mLayoutVideoWnd.setLayoutParams(params);

        // Stops any current stream before starting the new one.
        mVideoView.stopPlayback();

        int[] date = new int[6];
        date[0] = calendar.get(Calendar.YEAR);
        date[1] = calendar.get(Calendar.MONTH) + 1;
        date[2] = calendar.get(Calendar.DATE);
        date[3] = 0;
        date[4] = 0;
        date[5] = 0;
        DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        try {
            d1 = sdf.parse(tempPlaybackDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Playback uses the window from onCreate, converted from milliseconds to whole seconds by
        // integer division.
        int startTime = (int)(fromTimestamp/1000);
        int endTime = (int)(toTimestamp/1000);


        mVideoView.playRecordByTime(mFunDevice.getDevSn(), startTime, endTime, PlaybackChannel);
        mVideoView.setMediaSound(true);

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

        // Ignores status reports for any other serial number.
        if(mCurrDevSn != null && mCurrDevSn.equals(funDevice.getDevSn())){
            mFunDevice = funDevice;
            Toast.makeText(getActivity(), "Obtain device status successfully", Toast.LENGTH_SHORT).show();

            if(funDevice.devStatus == FunDevStatus.STATUS_ONLINE){
                // Fills in the requested type when the device reports none or an unknown one.
                if(funDevice.devType == null || funDevice.devType == FunDevType.EE_DEV_UNKNOWN){
                    funDevice.devType = mCurrDevType;
                }

                if(mHandler != null){
                    // Waits one second before setup. Replacing any pending message means repeated
                    // online reports lead to a single search.
                    mHandler.removeMessages(MESSAGE_DELAY_FINISH);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_FINISH, 1000);
                }
            }else{
                Toast.makeText(getActivity(), "Device Off-Line", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestRecordListSuccess(List<FunDevRecordFile> fileList) {
        // A null or empty result shows a toast and pops this fragment off the back stack.
        if(fileList == null || fileList.size() == 0){
            Toast.makeText(getActivity(), "No record found", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            return;
        }


        if(fileList.size() > 0){
            // Only the first file in the list triggers playback.
            playRecordVideoByTime(fileList.get(0));
        }
    }

    @Override
    public void onRequestRecordListFailed(Integer errCode) {
        // Shows the error text for the code; the fragment stays in place.
        Toast.makeText(getActivity(), FunError.getErrorStr(errCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * The remaining device-list callbacks take no action.
     */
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
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

}
