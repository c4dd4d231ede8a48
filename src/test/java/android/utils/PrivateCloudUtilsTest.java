/*
 * Checks that PrivateCloudUtils keeps a private cloud address across a fresh init on the same
 * context, that deleting the address turns private cloud mode off, and that an empty address does
 * not count as a mode. Calling init again after each change shows the value is read back from
 * storage and not only held in memory.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivateCloudUtilsTest {

    @Test
    public void addressIsKeptInTheFileUntilDeletedAndEmptyIsNoMode() {
        Context context = RuntimeEnvironment.getApplication();
        PrivateCloudUtils.init(context);
        // A fresh application starts with no stored address.
        assertFalse(PrivateCloudUtils.isPrivateCloudMode());

        PrivateCloudUtils.setPrivateCloudAddress("cloud.local:8443");
        assertTrue(PrivateCloudUtils.isPrivateCloudMode());
        // Reloading here shows the address outlives the in-memory state.
        PrivateCloudUtils.init(context);
        assertEquals("cloud.local:8443", PrivateCloudUtils.getPrivateCloudAddress());

        PrivateCloudUtils.deletePrivateCloudAddress();
        assertFalse(PrivateCloudUtils.isPrivateCloudMode());
        PrivateCloudUtils.init(context);
        assertFalse(PrivateCloudUtils.isPrivateCloudMode());

        // An empty address leaves the mode off, even after init reloads it.
        PrivateCloudUtils.setPrivateCloudAddress("");
        PrivateCloudUtils.init(context);
        assertFalse(PrivateCloudUtils.isPrivateCloudMode());
    }
}
