/*
 * Holds a rectangle as four mutable int edges, with no validation or ordering between them.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class sdkRect {
    public int st_0_left;
    public int st_1_top;
    public int st_2_right;
    public int st_3_bottom;
}
