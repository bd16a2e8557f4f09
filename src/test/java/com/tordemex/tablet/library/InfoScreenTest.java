/*
 * Drives the info activity, a ViewPager2 whose pages a bottom navigation switches, through its
 * shop, licence, intro and web pages under Robolectric. Before each test, a listener on the app's
 * Volley request queue counts queued and finished requests and records the URLs answered, so
 * settle can wait for the test server. BillingClient's test hooks set the store's purchases and
 * hold the last purchase flow started. AppConfig changes are pushed in directly, and the views are
 * expected to follow once the looper is idled. open builds the activity step by step so a fragment
 * lifecycle callback can rewrite intro video URLs and capture the shop's first text.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import appserver.AppServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.ImpressumActivity;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.fragments.CorporateLicenseFragment;
import com.tordemex.tablet.library.fragments.InAppBuyFragment;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The info screen, the shop, the purchase sync, the licence page and the free-version gate. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
    /**
     * Product ids of the two subscriptions; the yearly one is the second row of the shop's product
     * list.
     */
    private static final String MONTHLY = "com.tordemex.pauliuniversal.abo.monthly";
    private static final String YEARLY = "com.tordemex.pauliuniversal.abo.yearly";
    /**
     * Seconds since the epoch, fixed once when the class loads. Expiry values are built from it,
     * for example NOW + 86400 for a day ahead, and multiplied by 1000 where a Date needs
     * milliseconds.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    private Application app;
    private SharedPreferences prefs;
    /**
     * Incremented on REQUEST_QUEUED and decremented on REQUEST_FINISHED, so zero means no request
     * is outstanding.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * URLs of finished requests in finish order; a test compares its size before and after an open
     * to prove nothing was sent.
     */
    private final List<String> answered = new ArrayList<>();
    /**
     * The shop's subscription text at its first onFragmentStarted; once set, it is kept for the
     * rest of the test.
     */
    private String shopAtStart;

    @Before
    public void setUp() throws Exception {
        AndroidHost.startProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = EnvironmentConfig.getPreferences(app);
        // The billing hooks are static and outlive each test instance, so they are reset here to
        // keep an earlier test's purchase or flow out.
        BillingClient.setPurchasesForTest(null);
        BillingClient.lastFlowForTest = null;
        // A new listener is added for each test instance, and it updates that instance's counters,
        // so both start empty in every test.
        RequestQueueHolder.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.add(request.getUrl());
                pending.decrementAndGet();
            }
        });
    }

    /**
     * The info screen as the home screen starts it. The intro video's ExoPlayer would open its https
     * URL: each intro page's argument is turned into a file: URL, on which the HTTP source fails at
     * once, before the page reads it. The shop's state before billing has connected is kept.
     */
    private ImpressumActivity open() {
        // Only create() runs here, so the callback below is registered before any page fragment is
        // created; setup() would register it too late.
        ActivityController<ImpressumActivity> controller = Robolectric.buildActivity(ImpressumActivity.class,
                new Intent(app, ImpressumActivity.class)).create();
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle state) {
                // onFragmentPreCreated fires before the fragment reads its arguments, so the
                // rewritten video URL is the one the page uses.
                Bundle args = f.getArguments();
                if (args != null && args.containsKey("video")) {
                    args.putString("video", args.getString("video").replace("https://", "file:///"));
                }
            }

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Only the first shop start is kept, so a later start after switching pages back
                // leaves shopAtStart unchanged.
                if (f instanceof InAppBuyFragment && shopAtStart == null) {
                    shopAtStart = text(f.getView(), R.id.iab_current_subscription);
                }
            }
        }, false);
        // The remaining lifecycle steps are the ones setup() would run after create.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id. This lookup assumes the
     * id equals the position, as it does by default. Idling first lets the pager's transaction
     * commit.
     */
    private static Fragment page(ImpressumActivity info) {
        shadowOf(Looper.getMainLooper()).idle();
        int current = ((ViewPager2) info.findViewById(R.id.impressum_fragmentcontainer)).getCurrentItem();
        return info.getSupportFragmentManager().findFragmentByTag("f" + current);
    }

    /**
     * Clicks a bottom navigation item by its view id and returns the page shown afterwards.
     */
    private static Fragment select(ImpressumActivity info, int item) {
        info.findViewById(item).performClick();
        return page(info);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the server has answered every request the app queued. */
    private void settle() throws Exception {
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds in all. Volley answers
        // on worker threads and posts delivery to the main looper, so the count is checked only
        // after idling has run the delivered callbacks.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    /**
     * Reads the most recent dialog's message view; this throws if no dialog was shown.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The device as the app registers it at the server on its first start. */
    private AppServer.Device register() throws Exception {
        // Building the launcher and calling AndroidHost.runWork() come before the device is looked
        // up on the server by the id stored in env_device_token.
        Robolectric.buildActivity(PauliTabletActivity.class).setup();
        AndroidHost.runWork();
        return AndroidHost.server.devices.get(prefs.getString("env_device_token", ""));
    }

    /**
     * Makes a single purchase, built from JSON with product id, token and package name, the
     * store's only purchase.
     */
    private static void storeHas(String sku, String token) throws Exception {
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(new JSONObject().put("productId", sku)
                .put("purchaseToken", token).put("packageName", "com.tordemex.pauliuniversal").toString(), "")));
    }

    /**
     * A subscription or licence entry with the monthly product id and the code ABC-123. active is
     * 1 or 0, and expires is in seconds, the unit NOW uses.
     */
    private static JSONObject entry(int active, long expires) throws Exception {
        return new JSONObject().put("title", "Monatsabo").put("product_id", MONTHLY).put("code", "ABC-123")
                .put("active", active).put("expires", expires);
    }

    @Test
    public void theBottomNavigationSwitchesThePagesAndUpCloses() {
        ImpressumActivity info = open();
        // The shop is the first page shown.
        assertTrue(page(info) instanceof InAppBuyFragment);
        String html = "file:///android_asset/html/Info/de/";
        // Each of the two web items loads its own file from html/Info/de/; the loop maps the item
        // to its file name.
        for (int item : new int[] {R.id.info_books_software, R.id.info_impressum}) {
            View web = select(info, item).getView().findViewById(R.id.webview);
            assertEquals(html + (item == R.id.info_impressum ? "impressum.htm" : "buecher_and_software.htm"),
                    shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        }
        // The intro page plays the intro_videoid string, with the scheme open() rewrote; the
        // player's current media item shows the URL it received.
        PlayerView video = select(info, R.id.info_intro).getView().findViewById(R.id.video_view);
        assertEquals(info.getString(R.string.intro_videoid).replace("https://", "file:///"),
                ((SimpleExoPlayer) video.getPlayer()).getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(select(info, R.id.info_license) instanceof CorporateLicenseFragment);
        assertTrue(select(info, R.id.info_iap) instanceof InAppBuyFragment);

        // The home menu item, the toolbar's up arrow, finishes the activity.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void theShopShowsTheDeviceIdAndTheStoresProductsAndBuysOrManagesThem() throws Exception {
        // A device token stored before open is what the shop shows, with its label, as the device
        // id.
        prefs.edit().putString("env_device_token", "dev-1").commit();
        ImpressumActivity info = open();
        View shop = page(info).getView();
        // Before billing connects, the shop reports that it is not available. Once connected with
        // no purchase, it reports no subscription.
        assertEquals(info.getString(R.string.iab_notavailable), shopAtStart);
        assertEquals(info.getString(R.string.iab_no_subscription), text(shop, R.id.iab_current_subscription));
        // Clicking the id text copies the shown text, label included, to the clipboard.
        shop.findViewById(R.id.instance_info_textview).performClick();
        assertEquals("Geräte-ID: dev-1", text(shop, R.id.instance_info_textview));
        assertEquals("Geräte-ID: dev-1", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        RecyclerView products = shop.findViewById(R.id.iab_recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < products.getChildCount(); i++) {
            // Each row joins title and price with a space; the order and prices come from the
            // BillingClient in use here.
            rows.add(text(products.getChildAt(i), R.id.iab_item_title) + " " + text(products.getChildAt(i), R.id.iab_item_price));
        }
        assertEquals(Arrays.asList("Alle Inhalte (1 Monat) 3,99 €", "Alle Inhalte (12 Monate) 29,99 €"), rows);
        // With no owned subscription, buying the yearly product starts a flow without an old SKU,
        // so it is a plain purchase.
        products.getChildAt(1).performClick();
        assertEquals(YEARLY, BillingClient.lastFlowForTest.getSku());
        assertNull(BillingClient.lastFlowForTest.getOldSku());

        // With no current subscription, the manage button opens the general subscriptions page.
        shop.findViewById(R.id.iab_manage_btn).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/account/subscriptions", store.getDataString());
    }

    @Test
    public void anEnteredLicenceCodeIsRedeemedAtTheServerWhichRefusesIt() throws Exception {
        prefs.edit().putString("env_device_token", "dev-1").commit();
        ImpressumActivity info = open();
        View licence = select(info, R.id.info_license).getView();
        ((EditText) licence.findViewById(R.id.licenseEditText)).setText("ABC-123");
        // The code goes into the path of the server's redeem endpoint. The refusal shows
        // license_code_invalid and hides both the spinner and the register state view.
        licence.findViewById(R.id.btnRegister).performClick();
        settle();
        assertTrue(answered.contains(AndroidHost.server.url() + "mobile-api/license/ABC-123/redeem"));
        assertEquals(info.getString(R.string.license_code_invalid), message());
        assertEquals(View.GONE, licence.findViewById(R.id.activityIndicator).getVisibility());
        assertEquals(View.GONE, licence.findViewById(R.id.registerStateView).getVisibility());
    }

    @Test
    public void aSubscriptionCountsWhileActiveAndNotExpiredAndABuyReplacesItByItsToken() throws Exception {
        // The store owns the monthly subscription with token tok-1, and the config marks it active
        // until a day after NOW.
        storeHas(MONTHLY, "tok-1");
        AppConfig config = AppConfig.getInstance(app);
        config.setConfig(new JSONObject().put("subscription", entry(1, NOW + 86400)));
        ImpressumActivity info = open();
        View shop = page(info).getView();
        // The expected text is the entry's title and its expiry, multiplied by 1000 for Date and
        // formatted in the default locale's short date style.
        assertEquals(info.getString(R.string.iab_current_subscription_info, "Monatsabo",
                DateFormat.getDateInstance(DateFormat.SHORT).format(new Date((NOW + 86400) * 1000))),
                text(shop, R.id.iab_current_subscription));
        RecyclerView products = shop.findViewById(R.id.iab_recyclerView);
        // Buying the yearly product while the monthly one is current starts a replacement flow
        // naming the old SKU and its purchase token. Buying the monthly product again sets no old
        // SKU.
        products.getChildAt(1).performClick();
        assertEquals(Arrays.asList(YEARLY, MONTHLY, "tok-1"), Arrays.asList(BillingClient.lastFlowForTest.getSku(),
                BillingClient.lastFlowForTest.getOldSku(), BillingClient.lastFlowForTest.getOldSkuPurchaseToken()));
        products.getChildAt(0).performClick();
        assertNull(BillingClient.lastFlowForTest.getOldSku());
        // With a current subscription, the manage link carries its SKU and the app's package name.
        shop.findViewById(R.id.iab_manage_btn).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + MONTHLY + "&package=" + app.getPackageName(),
                shadowOf(info).getNextStartedActivity().getDataString());

        // An entry that expired one second before NOW, and an inactive one that has not expired,
        // both count as no subscription. The open view updates after idling, without the screen
        // being reopened.
        for (JSONObject lapsed : new JSONObject[] {entry(1, NOW - 1), entry(0, NOW + 86400)}) {
            config.setConfig(new JSONObject().put("subscription", lapsed));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(info.getString(R.string.iab_no_subscription), text(shop, R.id.iab_current_subscription));
        }
    }

    @Test
    public void aPurchaseIsSentUntilTheServerTakesItTheAnswersConfigAppliedAndThenNeverSentAgain() throws Exception {
        // The device is registered and then removed from the server, so the first send is refused
        // and purchase_tok-1 stays unmarked.
        AppServer.Device device = register();
        String id = prefs.getString("env_device_token", "");
        AndroidHost.server.devices.remove(id);
        storeHas(MONTHLY, "tok-1");
        open();
        settle();
        assertEquals("", prefs.getString("purchase_tok-1", ""));

        // With the device back, the next open sends the purchase. The server records the product,
        // the answer's config becomes the current subscription, and the token is marked sent.
        AndroidHost.server.devices.put(id, device);
        open();
        settle();
        assertTrue(device.purchases.contains(MONTHLY));
        assertEquals(MONTHLY, AppConfig.getInstance(app).getCurrentSubscription().optString("product_id"));
        assertEquals("sent", prefs.getString("purchase_tok-1", ""));
        // A third open must send nothing: neither the server's purchases nor the count of answered
        // requests grows.
        int sent = device.purchases.size();
        int requests = answered.size();
        open();
        settle();
        assertEquals(sent, device.purchases.size());
        assertEquals(requests, answered.size());
    }

    @Test
    public void theLicencePageIgnoresAnEmptyCodeReportsAFailedRequestAndShowsAnActiveLicence() throws Exception {
        prefs.edit().putString("env_device_token", "dev-1").commit();
        ImpressumActivity info = open();
        View licence = select(info, R.id.info_license).getView();
        // Register with an empty code queues nothing, so settle returns after its first round, no
        // dialog appears and the spinner stays hidden.
        licence.findViewById(R.id.btnRegister).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, licence.findViewById(R.id.activityIndicator).getVisibility());

        // Pointing the env_api_url system property at a path under the test server is expected to
        // make the redeem request fail and show license_redeem_request_failed.
        System.setProperty("env_api_url", AndroidHost.server.url() + "gone/");
        ((EditText) licence.findViewById(R.id.licenseEditText)).setText("ABC-123");
        licence.findViewById(R.id.btnRegister).performClick();
        settle();
        assertEquals(info.getString(R.string.license_redeem_request_failed), message());

        AppConfig config = AppConfig.getInstance(app);
        // A brand plus an active licence switches the page to its licence state. The normal view
        // hides, the status shows the brand title and the code on two lines, and the logo drawable
        // is picked by the brand id.
        config.setConfig(new JSONObject().put("brand", new JSONObject().put("id", "SEG").put("title", "SEG Akademie"))
                .put("license", entry(1, NOW + 86400)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, licence.findViewById(R.id.normalStateView).getVisibility());
        assertEquals("SEG Akademie\nLizenzcode: ABC-123", text(licence, R.id.licenseStatusTextView));
        assertEquals(R.drawable.appicon_seg, shadowOf(((ImageView) licence.findViewById(R.id.brandImageView))
                .getDrawable()).getCreatedFromResId());
        // Keeping the brand but expiring the licence one second before NOW returns the page to its
        // normal state, with the register state still hidden.
        config.setConfig(new JSONObject().put("brand", config.getBrand()).put("license", entry(1, NOW - 1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, licence.findViewById(R.id.normalStateView).getVisibility());
        assertEquals(View.GONE, licence.findViewById(R.id.registerStateView).getVisibility());
    }
}
