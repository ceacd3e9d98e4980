/*
 * Starts the app's main and credits screens against local HTTP servers that Host starts from the
 * JSON file DATA. The tests check what the fetched config puts on screen: the drawer's network and
 * contact submenus, the e-mail contact flow and the credits task list. The static helpers are
 * shared with InviteTest. startMain builds MainActivity and waits for the submenus. waitFor
 * alternates sleeping with idling the main looper, so that work finished on network threads is
 * delivered. click finds a view by exact text and clicks its nearest clickable ancestor.
 * openCredits follows the intent the drawer records. Each test depends on setUp having cleared the
 * cached config and started the servers.
 */
package us.garnera.gamebooster.ram.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.garnera.gamebooster.ram.CreditsActivity;
import us.garnera.gamebooster.ram.Host;
import us.garnera.gamebooster.ram.MainActivity;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.util.AppUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11, 12, 16: the drawer and the credits tasks filled from the stand-in config server. The
 * tall screen keeps every drawer row and task row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ServerDataTest {

    /**
     * A path relative to the directory the tests run from; it is also passed to Host.startServers
     * by InviteTest.
     */
    static final File DATA = new File("stubs/servers/svrdata.json");
    private boolean serversUp;

    @Before
    public void setUp() throws Exception {
        // The field is static, so it is cleared to force a fresh fetch from the servers started
        // just below.
        AppUtil.serverData = null;
        Host.setMemory(4L << 30, 1536L << 20);
        Host.startServers(DATA);
        serversUp = true;
    }

    @After
    public void tearDown() {
        if (serversUp) Host.stopServers();
    }

    /** Starts MainActivity and waits until the server's submenus are in the drawer. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test takes a menu with more than four items to mean that the server's submenus have
        // been added.
        waitFor(() -> navMenu(main).size() > 4);
        return main;
    }

    static Menu navMenu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Idles the main looper until done, at most 5 s, while the network threads work. */
    static void waitFor(BooleanSupplier done) {
        // 100 rounds of 50 ms bound the wait at about 5 s. The condition is checked before each
        // round, so one that is already true costs no wait. A condition still false at the end
        // does not fail here, and the caller's assertions decide.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Sleeping gives background threads time, and idling then runs whatever they posted to
            // the main thread.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clicks the row under root that shows the given text. */
    static void click(View root, String text) {
        View row = findText(root, text);
        assertNotNull("no row " + text, row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Runs what the click posted, such as a dialog or a fragment transaction, before the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    static View findText(View view, String text) {
        // The whole text must match exactly. The search is depth first, so a label shown twice
        // resolves to its first occurrence.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static CreditsActivity openCredits(MainActivity main) {
        click(main.findViewById(R.id.nav_view), main.getString(R.string.earn_credits));
        // Under Robolectric the drawer click only records the intent, and the activity is built
        // from it by hand below.
        Intent next = shadowOf(main).getNextStartedActivity();
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return credits;
    }

    static List<String> taskTitles(CreditsActivity credits) {
        RecyclerView list = credits.findViewById(R.id.task_list);
        List<String> titles = new ArrayList<>();
        // Only the child views that exist are read, so rows that were never laid out would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.task_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void drawerShowsServerNetworksAndContactsAndOpensTheirLinks() {
        MainActivity main = startMain();
        Menu menu = navMenu(main);
        // The last two menu items are read as the networks submenu and the contacts submenu, in
        // that order.
        Menu networks = menu.getItem(menu.size() - 2).getSubMenu();
        Menu contacts = menu.getItem(menu.size() - 1).getSubMenu();
        assertEquals(main.getString(R.string.social_networks), menu.getItem(menu.size() - 2).getTitle().toString());
        assertEquals("Example Videos", networks.getItem(1).getTitle().toString());
        assertEquals("Website", contacts.getItem(1).getTitle().toString());

        click(main.findViewById(R.id.nav_view), "Example Videos");
        // Robolectric records the started ACTION_VIEW intent instead of opening the link.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://videos.example/channel/gamebooster", view.getDataString());

        click(main.findViewById(R.id.nav_view), "Website");
        assertEquals("https://www.example.com/contact", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void emailContactSendsTheTypedTextToTheServerAddress() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.nav_view), "E-mail");
        // The E-mail contact opens a dialog with a text box instead of sending at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.contact_text)).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The recorded intent wraps the e-mail intent in EXTRA_INTENT. The inner intent carries
        // the server's address, the app name as subject and the typed text as body.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void creditsListTheServerTasksInTheDeviceLanguageOnly() {
        CreditsActivity credits = openCredits(startMain());
        // Expects exactly the built-in video task followed by the two server tasks, in this order,
        // so any other served entries must be left out.
        assertEquals(Arrays.asList(credits.getString(R.string.watch_video_sub),
                "Install Example Puzzle", "Invite your friends"), taskTitles(credits));
    }

    @Test
    public void serversStoppedLeaveTheDrawerWithoutServerSubmenus() {
        Host.stopServers();
        serversUp = false;
        // Built directly instead of through startMain, whose wait is for submenus that cannot
        // arrive.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int items = navMenu(main).size();
        // Counting before and after a full 5 s wait shows that a failed fetch adds no submenu.
        waitFor(() -> false);
        assertEquals(items, navMenu(main).size());
        // A failed fetch leaves the cached config null, and the credits screen falls back to the
        // built-in video task alone.
        assertNull(AppUtil.serverData);
        assertEquals(Arrays.asList(main.getString(R.string.watch_video_sub)), taskTitles(openCredits(main)));
    }

    @Test
    public void storedReferrerReachesTheServerAsOneValueAndIdsAreWholeMd5() throws Exception {
        // The value contains & and = itself. If it were sent unencoded, clickMillis would become a
        // query parameter of its own, which the assertions below rule out.
        String referrer = "utm_source=ads&clickMillis=10&installMillis=20";
        AppUtil.prefs.edit().putString("ref", referrer).commit();
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port. The handler records each raw query and
        // answers with {}, and the length 2 given in the headers matches those two bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        // The request is expected to read its address from this preference, so it reaches this
        // server instead of the ones Host started.
        AppUtil.prefs.edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/svrdata").commit();
        String[] body = {null};
        // The object is never kept, so the constructor must start the request itself; the callback
        // stores the reply that waitFor polls for.
        new ServerDataRequest(RuntimeEnvironment.getApplication(), response -> body[0] = response);
        waitFor(() -> body[0] != null);
        server.stop(0);

        // Parsing the raw query decodes it once, so a correctly encoded referrer comes back as one
        // whole value.
        Uri sent = Uri.parse("http://server/?" + queries.get(0));
        assertEquals(referrer, sent.getQueryParameter("referrer"));
        assertFalse(sent.getQueryParameterNames().contains("clickMillis"));
        // Each byte is two hex digits: 00, 04 and 09 keep their zeros.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtil.md5(""));
    }
}
