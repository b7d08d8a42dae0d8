// Stand-in for the NVR vendor SDK wrapper's FunSupport: acts as one online NVR. Each request is
// answered through the registered listeners on the main thread, from what the app sent. The NVR's
// channel count is the system property nvr.channels (4 when unset).
package com.melreLia.monitor.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melreLia.monitor.lib.funsdk.support.models.FunDevRecordFile;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevStatus;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevType;
import com.melreLia.monitor.lib.funsdk.support.models.FunDevice;
import com.melreLia.monitor.lib.funsdk.support.models.FunLoginType;
import com.melreLia.monitor.lib.sdk.struct.SDK_SearchByTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunSupport {

    private static FunSupport sInstance;

    Context mContext;
    private FunLoginType mLoginType;
    private DeviceWifiManager mWifiManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FunDevice> mDevices = new HashMap<>();
    private final List<OnFunDeviceListener> mDeviceListeners = new ArrayList<>();
    private final List<OnFunDeviceOptListener> mOptListeners = new ArrayList<>();
    private final List<OnFunDeviceRecordListener> mRecordListeners = new ArrayList<>();
    private int mConfigSeq;

    public static synchronized FunSupport getInstance() {
        if (sInstance == null) {
            sInstance = new FunSupport();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = new DeviceWifiManager(mContext);
    }

    /** Forgets the devices and listeners. */
    public void term() {
        mHandler.removeCallbacksAndMessages(null);
        mDevices.clear();
        mDeviceListeners.clear();
        mOptListeners.clear();
        mRecordListeners.clear();
    }

    public void setLoginType(FunLoginType loginType) {
        mLoginType = loginType;
    }

    public DeviceWifiManager getDeviceWifiManager() {
        return mWifiManager;
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        if (!mDeviceListeners.contains(l)) mDeviceListeners.add(l);
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener l) {
        mDeviceListeners.remove(l);
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        if (!mOptListeners.contains(l)) mOptListeners.add(l);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        mOptListeners.remove(l);
    }

    public void registerOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
        if (!mRecordListeners.contains(l)) mRecordListeners.add(l);
    }

    public void removeOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
        mRecordListeners.remove(l);
    }

    /** The NVR is online for any non-empty serial number; every device listener hears it. */
    public void requestDeviceStatus(FunDevType devType, String devSn) {
        FunDevice device = mDevices.get(devSn);
        if (device == null) {
            device = new FunDevice(mDevices.size() + 1, devSn, devType);
            device.isRemote = true;
            mDevices.put(devSn, device);
        }
        device.devStatus = devSn.length() > 0 ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
        final FunDevice answer = device;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener l : new ArrayList<>(mDeviceListeners)) l.onDeviceStatusChanged(answer);
            }
        });
    }

    public void requestDeviceLogin(final FunDevice device) {
        // Login here succeeds for every device, whatever its loginName and loginPsw, and
        // onDeviceLoginFailed is never called, unlike a real NVR login, which goes over the
        // network and can be refused.
        device.setLogin(true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<>(mOptListeners)) l.onDeviceLoginSuccess(device);
            }
        });
    }

    /** SystemInfo tells the NVR's channel count. */
    public void requestDeviceConfig(final FunDevice device, final String configName) {
        // Every config name is answered with onDeviceGetConfigSuccess and nothing is read from a
        // device; only SystemInfo changes the device, and onDeviceGetConfigFailed is never called,
        // whereas a real device answers from its own settings and can fail.
        final int seq = ++mConfigSeq;
        if ("SystemInfo".equals(configName)) {
            device.channel = new FunDevice.Channel(channelCount());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<>(mOptListeners)) l.onDeviceGetConfigSuccess(device, configName, seq);
            }
        });
    }

    public void requestGetDevChnName(FunDevice device) {
        device.channel = new FunDevice.Channel(channelCount());
    }

    /** One record file spans the searched window on the searched channel; none on a channel the NVR lacks. */
    public void requestDeviceFileListByTime(FunDevice device, SDK_SearchByTime search) {
        final List<FunDevRecordFile> files = new ArrayList<>();
        int channel = Integer.numberOfTrailingZeros(search.st_1_nLowChannel);
        if (channel < channelCount()) {
            files.add(new FunDevRecordFile(channel, search.st_3_stBeginTime, search.st_4_stEndTime));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceRecordListener l : new ArrayList<>(mRecordListeners)) l.onRequestRecordListSuccess(files);
            }
        });
    }

    private static int channelCount() {
        return Integer.getInteger("nvr.channels", 4);
    }
}
