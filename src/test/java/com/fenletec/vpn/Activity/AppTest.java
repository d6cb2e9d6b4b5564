/*
 * AppTest runs the app's screens under Robolectric, with Backend serving a temporary folder that
 * holds the server list and the status file written here. Every test starts from setUp, which
 * points Backend at a fresh folder and clears the two pieces of static state, the published server
 * list and the engine's connection, so no test sees another's. The helpers go through the app as a
 * user would: they launch the splash, follow each started intent into the next activity, and
 * advance the main looper together with real time until a condition holds. The tests then check
 * each screen's texts, dialogs, toasts and intents, plus Main's current server and the profile the
 * engine received.
 */
package com.fenletec.vpn.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.ServerModel;
import com.fenletec.vpn.Extra.Utils;
import com.fenletec.vpn.R;
import com.fenletec.vpn.View.AnimateText.CharacterDiffResult;
import com.fenletec.vpn.View.HTextView;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import openvpn.VpnEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each part of the app as a user meets it, from the Launcher on, against the backend stand-in serving the data
 * written here: Germany has Berlin and Munich, which do not answer pings, around Frankfurt, which
 * does; Japan has Tokyo (answers, no profile).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String SERVERS = ("{'data':[{'country_name':'Germany','country_code':'de','servers':["
            + server(1, "Berlin", "127.0.0.2", "berlin") + "," + server(2, "Frankfurt", "127.0.0.1", "frankfurt") + ","
            + server(3, "Munich", "127.0.0.3", "munich") + "]},{'country_name':'Japan','country_code':'jp','servers':["
            + server(4, "Tokyo", "127.0.0.1", "")
            + "]}]}").replace('\'', '"');
    /**
     * A new temporary folder for each test, which Backend serves by path.
     */
    File data;

    /**
     * ids below 4 are German and 4 is Japanese; NO_WRAP keeps each encoded profile on one line
     * inside the JSON string.
     */
    static String server(int id, String city, String ip, String profile) {
        String ovpn = Base64.encodeToString(profile.getBytes(), Base64.NO_WRAP);
        return "{'id':'" + id + "','city_name':'" + city + "','server_name':'s" + id + "','server_ip':'" + ip
                + "','is_active':'1','ovpn_base':'" + ovpn + "','country_name':'" + (id < 4 ? "Germany" : "Japan") + "'}";
    }

    /**
     * Backend.serve only repoints the served folder after its first call, so every test reuses the
     * same listeners.
     */
    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        new File(data, "json").mkdir();
        write("servers.json", SERVERS);
        // An active status together with an update package; the suspend test overwrites it.
        write("json/com.fenletec.vpn.php", "{\"statusapp\":\"active\",\"appupdate\":\"com.example.next\"}");
        Backend.serve(data);
        // Both are static, so without this a list or connection from an earlier test would carry
        // over.
        Utils._utilsDataModels = null;
        VpnEngine.stop();
    }

    void write(String path, String text) throws Exception {
        Files.writeString(new File(data, path).toPath(), text);
    }

    /** Runs the main looper, in real time too (the splash's timer and the network), until done. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 50 ms sleep plus 50 ms of looper time, about 15 s, before the
        // assertion fails.
        boolean finished = false;
        for (int i = 0; i < 300 && !(finished = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(finished);
    }

    static Intent started(android.app.Activity activity) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The splash, the ad, then Main, as the app goes. */
    static Main launch() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Builds Main from the very intent the splash started, so its extras stay as they were
        // set.
        return Robolectric.buildActivity(Main.class, started(launcher)).setup().get();
    }

    /** Main's way into the list, once the answering servers' pings are in. */
    static ServerList openList(Main main) throws Exception {
        main.findViewById(R.id.servers).performClick();
        ServerList list = Robolectric.buildActivity(ServerList.class, started(main)).setup().get();
        // Waits until Frankfurt and Tokyo have a measured ping, so later checks see fixed times.
        waitFor(() -> server(1).getTime() > 0 && server(3).getTime() > 0);
        return list;
    }

    /**
     * Index into every country's servers flattened in list order, e.g. 1 is Frankfurt.
     */
    static ServerModel server(int index) {
        List<ServerModel> servers = new ArrayList<>();
        for (DataModel country : Utils._utilsDataModels) servers.addAll(country.getArrayList());
        return servers.get(index);
    }

    static View row(ServerList list, int position) {
        // Needs the row to be laid out; position 0 is the automatic row and countries follow it.
        return ((RecyclerView) list.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(View view, String tag) {
        // Server rows inside an opened country are found by their "text" and "time" tags.
        return ((TextView) view.findViewWithTag(tag)).getText().toString();
    }

    /** Taps a country, then the server shown at index (later servers show first). */
    static void pick(ServerList list, int country, int index) throws Exception {
        // Opens the country first and waits until its servers are visible before tapping one.
        row(list, country).performClick();
        waitFor(() -> row(list, country).findViewById(R.id.subItem).getVisibility() == View.VISIBLE);
        ((ViewGroup) row(list, country).findViewById(R.id.subItem)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects each distinct splash text until three are seen, then checks their order, that the
     * text does not change in the 1.6 s after the activity is destroyed, the font and the version
     * label.
     */
    @Test
    public void splashCyclesTheSentencesAndShowsTheVersion() throws Exception {
        ActivityController<Launcher> shown = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = shown.get();
        HTextView splash = launcher.findViewById(R.id.splashText);
        List<String> seen = new ArrayList<>();
        waitFor(() -> {
            String now = splash.getText().toString();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) seen.add(now);
            return seen.size() == 3;
        });
        assertEquals(Arrays.asList(launcher.getString(R.string.launcher_slider_1),
                launcher.getString(R.string.launcher_slider_2), launcher.getString(R.string.launcher_slider_3)), seen);
        shown.pause().stop().destroy();
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen.get(2), splash.getText().toString());
        assertSame(ResourcesCompat.getFont(launcher, R.font.vpn_font), splash.getTypeface());
        assertEquals("v 1.1.2", text(launcher.getWindow().getDecorView(), R.id.versionName));
    }

    /**
     * A whole list is published with its country and server fields. Removing Tokyo's city name
     * makes it unparseable, so nothing is published, nothing starts and an error toast appears. A
     * missing servers.json gets a 404 and shows a second toast.
     */
    @Test
    public void serverListIsPublishedOnlyWhenItParsesWhole() throws Exception {
        Launcher loaded = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> Utils._utilsDataModels != null);
        // Cancelling the splash timer stops its animation from running on through the rest of the
        // test.
        loaded._launcherAnimationTimer.cancel();
        DataModel germany = Utils._utilsDataModels.get(0);
        assertEquals(2, Utils._utilsDataModels.size());
        assertEquals("de", germany.getCountryCode());
        assertEquals(3, germany.getArrayList().size());
        ServerModel frankfurt = server(1);
        assertEquals("2 Frankfurt 127.0.0.1 Germany", frankfurt.getId() + " " + frankfurt.getCityName() + " "
                + frankfurt.getServerIP() + " " + frankfurt.getCountryName());
        assertEquals("frankfurt", new String(Base64.decode(frankfurt.getOvpnBase(), Base64.DEFAULT)));

        Utils._utilsDataModels = null;
        write("servers.json", SERVERS.replace("\"city_name\":\"Tokyo\",", ""));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        launcher._launcherAnimationTimer.cancel();
        assertNull(Utils._utilsDataModels);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(launcher.getString(R.string.launcher_network_error_message), ShadowToast.getTextOfLatestToast());

        new File(data, "servers.json").delete();
        Robolectric.buildActivity(Launcher.class).setup().get()._launcherAnimationTimer.cancel();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    /**
     * A suspend status shows a dialog whose confirm opens the store page of the appupdate package
     * after about 3 s: nothing has started at 2900 ms, and the intent is there at 3000 ms.
     */
    @Test
    public void suspendedAppSendsTheUserToTheStore() throws Exception {
        write("json/com.fenletec.vpn.php", "{\"statusapp\":\"suspend\",\"appupdate\":\"com.example.next\"}");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("?id=com.example.next"));

        // A status without appupdate, and then a missing status file, each show a toast and start
        // nothing.
        write("json/com.fenletec.vpn.php", "{\"statusapp\":\"active\"}");
        Launcher unread = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        new File(data, "json/com.fenletec.vpn.php").delete();
        Launcher failed = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(launcher.getString(R.string.launcher_network_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unread).getNextStartedActivity());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void otherStatusGoesThroughTheAdToMain() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(Main.class.getName(), started(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With no server yet, the connect tap recreates Main. Before any ping all times are 0, so the
     * fast choice is Berlin, the first server with a profile. A second tap disconnects.
     */
    @Test
    public void mainConnectsDisconnectsAndOpensTheList() throws Exception {
        Main main = launch();
        assertEquals(main.getString(R.string.no_server), text(main.getWindow().getDecorView(), R.id.location));
        main.findViewById(R.id.connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Main connected = Main.getInstance();
        assertNotSame(main, connected);
        assertEquals("berlin", VpnEngine.profile());
        assertEquals("Germany, Berlin", text(connected.getWindow().getDecorView(), R.id.location));
        assertEquals(main.getString(R.string.connected), text(connected.getWindow().getDecorView(), R.id.state));
        connected.findViewById(R.id.connect).performClick();
        assertFalse(VpnEngine.isConnected());
        assertEquals(main.getString(R.string.disconnected), text(connected.getWindow().getDecorView(), R.id.state));
        connected.findViewById(R.id.servers).performClick();
        assertEquals(ServerList.class.getName(), started(connected).getComponent().getClassName());
    }

    /**
     * Three rows: automatic, Germany and Japan. The Germany row shows no time, and the Japan row
     * shows Tokyo's. Servers show last first, so child 1 is Frankfurt with its time and child 2 is
     * Berlin with an empty time.
     */
    @Test
    public void listShowsCountriesServersPingsAndBanner() throws Exception {
        ServerList list = openList(launch());
        ActionBar bar = list.getSupportActionBar();
        assertEquals(list.getString(R.string.title), bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
        waitFor(() -> text(row(list, 2), R.id.textTime).equals("Time delay: " + server(3).getTime() + "ms"));
        assertEquals("Germany", text(row(list, 1), R.id.textCountry));
        assertEquals("", text(row(list, 1), R.id.textTime));
        row(list, 1).performClick();
        waitFor(() -> row(list, 1).findViewById(R.id.subItem).getVisibility() == View.VISIBLE);
        ViewGroup servers = row(list, 1).findViewById(R.id.subItem);
        assertEquals("Frankfurt Time delay: " + server(1).getTime() + "ms", text(servers.getChildAt(1), "text") + " " + text(servers.getChildAt(1), "time"));
        assertEquals("Berlin ", text(servers.getChildAt(2), "text") + " " + text(servers.getChildAt(2), "time"));
        View banner = ((ViewGroup) list.findViewById(R.id.adView)).getChildAt(0);
        assertTrue(banner instanceof MoPubView && banner.isShown());
    }

    /**
     * Tokyo has no profile, so the list shows an error and stays, and Main is untouched. Picking
     * Frankfurt finishes the list and recreates Main on server 2. Picking Frankfurt again keeps
     * the same Main.
     */
    @Test
    public void pickingAServerSwitchesMainToIt() throws Exception {
        Main main = launch();
        ServerList list = openList(main);
        pick(list, 2, 0);
        assertEquals(list.getString(R.string.server_list_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertSame(main, Main.getInstance());

        pick(list, 1, 1);
        assertTrue(list.isFinishing());
        Main switched = Main.getInstance();
        assertNotSame(main, switched);
        assertEquals("2", switched._mainCurrentServer.getId());
        assertEquals("frankfurt", VpnEngine.profile());

        ServerList again = openList(switched);
        pick(again, 1, 1);
        assertTrue(again.isFinishing());
        assertSame(switched, Main.getInstance());
    }

    /**
     * Frankfurt wins because it is the only German server with a ping and Tokyo has no profile.
     */
    @Test
    public void automaticRowConnectsToTheFastestPingedServer() throws Exception {
        ServerList list = openList(launch());
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals("2", Main.getInstance()._mainCurrentServer.getId());
        assertEquals("frankfurt", VpnEngine.profile());
    }

    @Test
    public void backCollapsesEveryCountry() throws Exception {
        ServerList list = openList(launch());
        row(list, 1).performClick();
        row(list, 2).performClick();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        for (DataModel country : Utils._utilsDataModels) assertFalse(country.isExpand());
    }

    /**
     * findMin gives Integer.MAX_VALUE for null or empty input, and finds the minimum without
     * reordering the caller's list.
     */
    @Test
    public void findMinKeepsTheCallersOrder() {
        assertEquals(Integer.MAX_VALUE, (int) com.fenletec.vpn.Adapter.ServerList.findMin(null));
        assertEquals(Integer.MAX_VALUE, (int) com.fenletec.vpn.Adapter.ServerList.findMin(new ArrayList<>()));
        List<Integer> times = Arrays.asList(40, 0, 25);
        assertEquals(0, (int) com.fenletec.vpn.Adapter.ServerList.findMin(times));
        assertEquals(Arrays.asList(40, 0, 25), times);
    }

    @Test
    public void scaleDiffMovesSharedCharactersToTheirNewPlace() {
        // Each result is checked as the tuple (character, old index, new index).
        List<CharacterDiffResult> moves = HTextView.diff("abca", "cab");
        assertEquals(3, moves.size());
        int[][] expected = {{'c', 2, 0}, {'a', 0, 1}, {'b', 1, 2}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], moves.get(i).c);
            assertEquals(expected[i][1], moves.get(i).fromIndex);
            assertEquals(expected[i][2], moves.get(i).moveIndex);
        }
        // With no shared characters there are no moves, so every character shrinks or grows.
        assertTrue(HTextView.diff("ab", "xy").isEmpty());
    }
}
