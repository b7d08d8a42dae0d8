// Stand-in for the NVR vendor SDK wrapper's device model: the fields and methods the app uses.
package com.melreLia.monitor.lib.funsdk.support.models;

public class FunDevice {

    /** The device's video channels, known after its SystemInfo or channel names are read. */
    public static class Channel {
        public int nChnCount;

        public Channel(int nChnCount) {
            this.nChnCount = nChnCount;
        }
    }

    public FunDevType devType;
    public FunDevStatus devStatus;
    public String loginName = "";
    public String loginPsw = "";
    public boolean isRemote;
    public int CurrChannel;
    public Channel channel;

    private final int mId;
    private final String mDevSn;
    private boolean mLogin;

    public FunDevice(int id, String devSn, FunDevType devType) {
        mId = id;
        mDevSn = devSn;
        this.devType = devType;
    }

    public int getId() {
        return mId;
    }

    public String getDevSn() {
        return mDevSn;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public boolean hasLogin() {
        return mLogin;
    }

    /** A logged-in device keeps its connection. */
    public boolean hasConnected() {
        return mLogin;
    }
}
