/*
 * Checks that SelectAppActivity opens behind a showing ProgressDialog. It also checks that back,
 * pressed on the screen or on the dialog, neither finishes the screen nor closes the dialog, so
 * the user has to wait for loading to end.
 */
package us.garnera.gamebooster.ram;

import android.app.Dialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

    @Test
    public void opensWithLoadingDialogAndIgnoresBack() {
        SelectAppActivity screen = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }
}
