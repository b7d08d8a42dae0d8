/*
 * Robolectric test that SDK_SearchByTime.SetFileTypes writes both given file types into the single
 * st_2_nFileType field, checked as the exact packed value for types 3 and 5.
 */
package com.melreLia.monitor;

import static org.junit.Assert.assertEquals;

import com.melreLia.monitor.lib.sdk.struct.SDK_SearchByTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStructTest {

    @Test
    public void setFileTypesPacksBothTypes() {
        SDK_SearchByTime search = new SDK_SearchByTime();
        search.SetFileTypes(3, 5);
        assertEquals(0x0C000005, search.st_2_nFileType);
    }
}
