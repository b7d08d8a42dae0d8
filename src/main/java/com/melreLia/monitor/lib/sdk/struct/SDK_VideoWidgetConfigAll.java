/*
 * Builds a fixed table of 32 video-widget configuration records, filling every slot in the
 * constructor so none is null from the start.
 */
package com.melreLia.monitor.lib.sdk.struct;

public class SDK_VideoWidgetConfigAll {
    public SDK_CONFIG_VIDEOWIDGET[] st_0_vVideoWidegetConfigAll;

    public SDK_VideoWidgetConfigAll() {
        this.st_0_vVideoWidegetConfigAll = new SDK_CONFIG_VIDEOWIDGET[32];
        for (int i = 0; i < 32; i++) {
            this.st_0_vVideoWidegetConfigAll[i] = new SDK_CONFIG_VIDEOWIDGET();
        }
    }
}
