/*
 * Drives the invite dialog of CreditsActivity against local servers that Host starts from
 * ServerDataTest's data file. The dialog asks the shortener for a link and shows it after a fixed
 * prefix, and its copy and invite buttons put that link on the clipboard or in a send intent.
 * setUp clears AppUtil.serverData before starting the servers, so each test fetches the config
 * again. tearDown stops the servers only while serversUp says they still run, because tests that
 * stop them early clear the flag. Clicking, waiting and opening the credits screen reuse
 * ServerDataTest's static helpers.
 */
package us.garnera.gamebooster.ram.network;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.CreditsActivity;
import us.garnera.gamebooster.ram.Host;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the invite dialog's short link from the stand-in shortener, copied and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InviteTest {

    private CreditsActivity credits;
    /**
     * False once a test has stopped the servers itself, so tearDown does not stop them a second
     * time.
     */
    private boolean serversUp;

    @Before
    public void setUp() throws Exception {
        // The field is static, so without this reset a config fetched by an earlier test would be
        // reused.
        AppUtil.serverData = null;
        Host.setMemory(4L << 30, 1536L << 20);
        Host.startServers(ServerDataTest.DATA);
        serversUp = true;
        credits = ServerDataTest.openCredits(ServerDataTest.startMain());
    }

    @After
    public void tearDown() {
        if (serversUp) Host.stopServers();
    }

    /** Clicks the invite task and returns the dialog's view. */
    private View openInvite() {
        ServerDataTest.click(credits.findViewById(R.id.task_list), "Invite your friends");
        // The tag must match the one the dialog is shown under, or this lookup gives null.
        return ((DialogFragment) credits.getSupportFragmentManager().findFragmentByTag("dialog_invite")).getView();
    }

    @Test
    public void inviteSharesTheShortLinkAndReusesItOnTheNextOpen() throws Exception {
        View dialog = openInvite();
        TextView link = dialog.findViewById(R.id.tv_link);
        // The link is set after the network reply, so the main looper is idled until the text
        // appears, for at most about 5 s.
        ServerDataTest.waitFor(() -> link.length() > 0);
        String prefix = credits.getString(R.string.this_is_your_link) + ": ";
        // The text is the localized prefix, a colon and a space, then the link, so cutting
        // prefix.length() characters leaves only the link.
        String shortLink = link.getText().toString().substring(prefix.length());
        String shortener = AppClass.prefs.getString("shortener_url", null);
        // The link must sit beside the shortener script: a shortener stored as .../make.php must
        // give links that begin with .../.
        assertTrue(shortLink, shortLink.startsWith(shortener.replace("make.php", "")));
        HttpURLConnection redirect = (HttpURLConnection) new URL(shortLink).openConnection();
        // Redirects are not followed, so the shortener's own Location header can be read.
        redirect.setInstanceFollowRedirects(false);
        // The target is the store page of the package named in the server data. Its referrer is
        // the URL-encoded form of utm_source=<this app's package>&utm_medium=<uniqueId>, where %3D
        // stands for = and %26 for &.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.racer&referrer=utm_source%3D"
                + credits.getPackageName() + "%26utm_medium%3D" + AppUtil.prefs.getString("uniqueId", null),
                redirect.getHeaderField("Location"));

        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) credits.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shortLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.btn_invite).performClick();
        Intent share = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With the message box left empty, the shared text is the default share string, a spaced
        // dash, then the link.
        assertEquals(credits.getString(R.string.app_invite_share) + " - " + shortLink, share.getStringExtra(Intent.EXTRA_TEXT));
        ((EditText) dialog.findViewById(R.id.edit_invite)).setText("Join me");
        dialog.findViewById(R.id.btn_invite).performClick();
        // Typed text takes the place of the default string in front of the dash.
        assertEquals("Join me - " + shortLink, shadowOf(credits).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Reopened with the shortener down: the cached link shows at once.
        ((DialogFragment) credits.getSupportFragmentManager().findFragmentByTag("dialog_invite")).dismiss();
        // Idling lets the dismissal finish, so the next click shows a new dialog under the same
        // tag.
        ShadowLooper.idleMainLooper();
        Host.stopServers();
        serversUp = false;
        View again = openInvite();
        // The servers are down, so the link can only come from what the first open stored, and the
        // spinner must already be hidden.
        assertEquals(prefix + shortLink, ((TextView) again.findViewById(R.id.tv_link)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.pb_link).getVisibility());
    }

    @Test
    public void shortenerStoppedLeavesTheLinkPending() {
        Host.stopServers();
        serversUp = false;
        View dialog = openInvite();
        // A condition that is never true makes waitFor idle the full 5 s, which gives any pending
        // request time to fail.
        ServerDataTest.waitFor(() -> false);
        assertEquals(0, ((TextView) dialog.findViewById(R.id.tv_link)).length());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_link).getVisibility());
        // With no link yet, send and copy pass on nothing.
        while (shadowOf(credits).getNextStartedActivity() != null) ;
        dialog.findViewById(R.id.btn_invite).performClick();
        dialog.findViewById(R.id.btn_copy).performClick();
        assertNull(shadowOf(credits).getNextStartedActivity());
        assertFalse(((ClipboardManager) credits.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }
}
