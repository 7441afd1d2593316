/*
 * Fixes formatSize's unit choice: plain bytes below 1024, whole KiB at exactly 1024, and two
 * decimals for MiB and GiB.
 */
package com.syritix.apk;

import static org.junit.Assert.assertEquals;

import com.syritix.apk.data.AppsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {

    @Test
    public void sizesUseTheUnitOfTheirRange() {
        AppsManager manager = new AppsManager(RuntimeEnvironment.getApplication());
        assertEquals("1023 B", manager.formatSize(1023));
        assertEquals("1 KiB", manager.formatSize(1024));
        // 3 × 512 × 1024 = 1,572,864 bytes, which is 1.5 × 1024², shown as 1.50 MiB.
        assertEquals("1.50 MiB", manager.formatSize(3 * 512 * 1024));
        assertEquals("2.00 GiB", manager.formatSize(2L * 1024 * 1024 * 1024));
    }
}
