/*
 * Allocates six rows of 512 zero-filled bytes in the constructor, ready to be written into.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class Strings {
    public byte[][] st_str;

    public Strings() {
        st_str = new byte[6][512];
        for (int i = 0; i < 6; i++)
            st_str[i] = new byte[512];
    }
}
