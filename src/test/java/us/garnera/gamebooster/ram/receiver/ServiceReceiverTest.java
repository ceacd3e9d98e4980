/*
 * Checks that ServiceReceiver is declared in the manifest, since getReceiverInfo throws
 * NameNotFoundException otherwise, and that onReceive with an arbitrary action and extra starts
 * nothing.
 */
package us.garnera.gamebooster.ram.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {

    @Test
    public void registeredAndIgnoresWhatItReceives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, ServiceReceiver.class), 0));
        new ServiceReceiver().onReceive(app, new Intent("any.action").putExtra("x", 1));
        // Robolectric records started services and activities instead of running them, so null
        // means nothing was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
