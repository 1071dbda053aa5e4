/*
 * Checks that StorageTools returns the application's files directory as an absolute path, and that
 * debug logs "message" under the tag StorageTools.
 */
package com.quavavex.unity.plugin.commonlib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StorageToolsTest {

    @Test
    public void givesTheFilesDirectoryAsAnAbsolutePathAndLogsItsDebugLine() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getFilesDir().getAbsolutePath(), StorageTools.getFilesDirAbsolutePath(context));
        StorageTools.debug();
        // Reads the first entry logged under that tag, so a line logged earlier under it would be
        // read here instead.
        assertEquals("message", ShadowLog.getLogsForTag("StorageTools").get(0).msg);
    }
}
