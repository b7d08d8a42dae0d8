/*
 * Groups 64-byte buffers for server name, user name and password with a port, an IP address record
 * and an integer flag.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_RemoteServerConfig {
    public byte[] st_0_ServerName = new byte[64];
    public int st_2_Port;
    public CONFIG_IPAddress st_1_ip = new CONFIG_IPAddress();
    public byte[] st_3_UserName = new byte[64];
    public byte[] st_4_Password = new byte[64];
    public int st_5_Anonymity;
}
