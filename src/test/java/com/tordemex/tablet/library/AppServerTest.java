/*
 * Runs the app against the local app server that AndroidHost starts, covering registration, the
 * config, the dynamic home tiles, the PDF download and push tags. Each test first simulates a new
 * process through AndroidHost.startProcess. Helpers build the home activity and then run its
 * queued work, so assertions see the finished registration. Others lay out the home grid to reach
 * a tile, click it and read the intent it started. They also read OneSignal tags and look up this
 * device's record on the server by its stored token.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import appserver.AppServer;

import com.onesignal.OneSignal;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.PDFViewActivity;
import com.tordemex.tablet.library.activities.WebViewActivity;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.DeviceRegistrationWorker;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.data.requests.ApiRequests;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registration, config, dynamic tiles, the PDF and push, against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class AppServerTest {
    /**
     * Taken after startProcess, because that call resets the state the application depends on.
     */
    private Application app;

    /**
     * Runs before each test, so no test sees singletons, queued work or a WorkManager left by
     * another.
     */
    @Before
    public void startProcess() throws Exception {
        AndroidHost.startProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** The home screen as the app starts it, once the work it queued has run. */
    private PauliTabletActivity home() throws Exception {
        // setup takes the activity through creation to resumed. The work this queues only runs in
        // runWork, so the registration is finished only after the next line.
        PauliTabletActivity home = Robolectric.buildActivity(PauliTabletActivity.class).setup().get();
        AndroidHost.runWork();
        return home;
    }

    private static View tile(PauliTabletActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.main_recyclerview);
        // Robolectric performs no layout by itself, so the grid is scrolled, measured and laid out
        // by hand at the 480 x 2000 size of the qualifiers. Without this,
        // findViewHolderForAdapterPosition would return null for a tile that is not laid out.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent click(PauliTabletActivity home, int position) {
        tile(home, position).performClick();
        // Returns the next started intent and removes it from the queue. It is null when the click
        // started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private static JSONObject tags() {
        // A one-element array lets the lambda store its result. tags[0] stays null unless
        // OneSignal calls back before getTags returns.
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(found -> tags[0] = found);
        return tags[0];
    }

    private AppServer.Device registered() {
        // The token is read from the app's preferences. An unregistered device gives "", and the
        // lookup is then made with "".
        return AndroidHost.server.devices.get(EnvironmentConfig.getPreferences(app).getString("env_device_token", ""));
    }

    @Test
    public void aNewDeviceRegistersThenSendsItsPushUser() throws Exception {
        home();
        assertNotNull(registered());
        // The server record must carry the push user id that OneSignal reports for this device.
        assertEquals(OneSignal.getDeviceState().getUserId(), registered().osUser);
        // The config from the server lists 4 tiles.
        assertEquals(4, AppConfig.getInstance(app).getTiles().length());
    }

    /** Runs the worker with the action as WorkManager would, on a thread of its own. */
    private ListenableWorker.Result work(String action) throws Exception {
        // Only the ACTION input matters to this test; every other parameter is empty or null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), new Data.Builder().putString("ACTION", action).build(),
                Collections.emptyList(), null, 0, null, null, null, null, null);
        // doWork runs on a thread of its own while the main looper is idled, because the worker
        // blocks until answers that are delivered on the main thread arrive.
        FutureTask<ListenableWorker.Result> result = new FutureTask<>(new DeviceRegistrationWorker(app, parameters)::doWork);
        Thread thread = new Thread(result);
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        return result.get();
    }

    @Test
    public void anUnreachedServerLeavesTheRegistrationToARetry() throws Exception {
        int port;
        // Binding to port 0 obtains a free port, and leaving the try closes the socket again, so a
        // connection to that port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("env_api_url", "http://127.0.0.1:" + port + "/mobile-api/");
        // The unreachable server makes the worker ask for a retry, and no token is stored.
        assertEquals(ListenableWorker.Result.retry(), work("DeviceRegistrationWorker.ACTION_REGISTER"));
        assertEquals("", EnvironmentConfig.getPreferences(app).getString("env_device_token", ""));
    }

    @Test
    public void theCreateRequestCarriesTheCallersDeviceInfo() throws Exception {
        JSONObject info = new JSONObject().put("model", "Tab S7");
        // Built with an empty token and null for the other arguments. The body must keep the
        // caller's info and add "env" as "prod".
        JSONObject body = new JSONObject(new String(ApiRequests.buildDeviceCreateRequest(app, info, "", null, null).getBody(),
                StandardCharsets.UTF_8));
        assertEquals("Tab S7", body.getJSONObject("info").getString("model"));
        assertEquals("prod", body.getJSONObject("info").getString("env"));
    }

    @Test
    public void aRegisteredDeviceIsUpdatedNotRegisteredAgain() throws Exception {
        home();
        // Clears the push user on the server record, so the second start must send it again.
        registered().osUser = null;
        int devices = AndroidHost.server.devices.size();
        // A new process keeps the preferences, so the stored token survives the restart.
        AndroidHost.startProcess();
        home();
        // An unchanged device count shows that the second start updated the record rather than
        // creating a new one.
        assertEquals(devices, AndroidHost.server.devices.size());
        assertEquals(OneSignal.getDeviceState().getUserId(), registered().osUser);
    }

    @Test
    public void theConfigIsBroadcastCachedAndKeptOverARestart() throws Exception {
        List<Intent> heard = new ArrayList<>();
        // Registered before the home screen starts, so the config broadcast from the first start
        // is heard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.tordemex.tablet.broadcast.APP_CONFIG_CHANGED"));
        PauliTabletActivity home = home();
        assertFalse(heard.isEmpty());
        assertTrue(new File(app.getFilesDir(), "appconfig.cache").exists());
        assertFalse(AppConfig.getInstance(app).isFullVersion());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_buyfullversion).getVisibility());

        // Switches to the full version and keeps the same tiles. The idle lets the listeners on
        // the main thread hide the buy button.
        AppConfig.getInstance(app).setConfig(new JSONObject().put("mode", "full").put("tiles", AppConfig.getInstance(app).getTiles()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.main_buyfullversion).getVisibility());

        // After the restart, isFullVersion is answered from the cached config before any request
        // is made.
        AndroidHost.startProcess();
        assertTrue(AppConfig.getInstance(app).isFullVersion());
        home = Robolectric.buildActivity(PauliTabletActivity.class).setup().get();
        // 12 built-in tiles plus the 3 tiles from the cached config.
        assertEquals(15, ((RecyclerView) home.findViewById(R.id.main_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void theConfigsTilesForThisLanguageOpenTheirScreens() throws Exception {
        PauliTabletActivity home = home();
        assertTrue(new File(app.getCacheDir(), "pagetiles.cache").exists());
        String[] titles = {"Lehrbuch", "Kurse", "Kochschule im Netz"};
        // The 3 tiles from the config follow the 12 built-in ones, at positions 12 to 14.
        assertEquals(12 + titles.length, ((RecyclerView) home.findViewById(R.id.main_recyclerview)).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tile(home, 12 + i).findViewById(R.id.main_item_text)).getText().toString());
        }

        Intent pdf = click(home, 12);
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The textbook tile opens PDFViewActivity with the address set from env_lehrbuch_url in
        // startProcess.
        assertEquals(AndroidHost.server.url() + "files/lehrbuch.pdf", pdf.getStringExtra("url"));

        Intent page = click(home, 13);
        // Starts the page tile's intent for real, to check the title, the loaded address and the
        // up arrow.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Kurse", web.getTitle().toString());
        assertEquals(AndroidHost.server.url() + "files/kochschule.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue((web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(web.onSupportNavigateUp() && web.isFinishing());

        // While no installed app handles an http VIEW intent, the link tile starts nothing. After
        // a browser with such a filter is registered, the same click yields a VIEW intent for the
        // page.
        assertNull(click(home, 14));
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent link = click(home, 14);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AndroidHost.server.url() + "files/kochschule.html", link.getDataString());
    }

    @Test
    public void theTextbookIsDownloadedAndShown() throws Exception {
        Intent intent = click(home(), 12);
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // Polls for up to 500 times 20 ms, that is 10 s, until the title shows a page count.
        for (int i = 0; i < 500 && !pdf.getTitle().toString().contains(" / "); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The title gives the file name and page 1 of 2.
        assertEquals("tmp.pdf 1 / 2", pdf.getSupportActionBar().getTitle().toString());
        ProgressBar bar = pdf.findViewById(R.id.progressBar);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void aFailedDownloadShowsNoEarlierTextbook() throws Exception {
        File earlier = new File(app.getFilesDir(), "tmp.pdf");
        // Places an earlier textbook under the name the download uses. The failed download for
        // missing.pdf must remove it.
        Files.copy(Paths.get("stubs/appserver/files/lehrbuch.pdf"), earlier.toPath());
        Intent intent = new Intent(app, PDFViewActivity.class).putExtra("url", AndroidHost.server.url() + "files/missing.pdf");
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        ProgressBar bar = pdf.findViewById(R.id.progressBar);
        // Waits up to 10 s for the progress bar to hide. The extra idle afterwards runs what the
        // main thread still has posted.
        for (int i = 0; i < 500 && bar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(earlier.exists());
        assertFalse(pdf.getTitle().toString().contains(" / "));
    }

    @Test
    public void pushIsTaggedAndItsSubscriptionQueuesTheWorker() throws Exception {
        // No activity is built here, so the one worker counted next was queued when the
        // application was created.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(DeviceRegistrationWorker.class.getName()).get().size());
        assertEquals("kitchen-lang-de", tags().optString("deviceLang"));

        // A corporate config tags the device with its brand id, and a config with corporate 0
        // removes the tag again.
        AppConfig.getInstance(app).setConfig(new JSONObject("{\"corporate\":1,\"brand\":{\"id\":\"SEG\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SEG", tags().optString("corporateApp"));
        AppConfig.getInstance(app).setConfig(new JSONObject("{\"corporate\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tags().has("corporateApp"));
    }
}
