/*
 * Tests the VOD portal reached from the navigation drawer: sign-in, page links, the player, movie
 * downloads and the offline library, against a local VOD server and the shadows in VodHost. The
 * shadowed WebView only records URLs, so openPortal fetches the loaded URL itself and keeps the
 * HTML in page. follow then finds a link in that HTML, hands it to the WebView client as a tap
 * would, and returns the activity it started. Background work runs on real threads, so waitFor and
 * nextStarted poll while settling. setUp resets the portal's first-launch flag, the download gate
 * and the failure pattern; tearDown opens the gate so no transfer thread stays blocked.
 */
package com.quanora;

import static ch.sunrise.sunrisetv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import app.device.AppHelper;
import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import com.lorlarix.browser.activities.LibraryActivity;
import com.lorlarix.browser.activities.MobileActivity;
import com.lorlarix.browser.activities.TvActivity;
import com.quanora.browser.activities.BrowserActivity;
import com.quanora.browser.utility.AppUtils;
import com.quanora.player.MainActivity;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import standin.StandIns;
import standin.VodPortal;

/** The VOD portal from the Sunrise drawer, its player, movie downloads and the library, against the VOD stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VodHost.SystemDownloads.class, VodHost.PlatformEnvironment.class, VodHost.PlatformUiMode.class})
public class VodPortalJobsTest {

    private Application app;
    private VodPortal vod;
    private WebView web;
    // HTML of the portal's page, set by openPortal and searched by follow; a test may rewrite it
    // to change a link.
    private String page;

    @Before
    public void setUp() throws Exception {
        startServers();
        app = RuntimeEnvironment.getApplication();
        vod = StandIns.vod();
        // a fresh process: the portal saves its launch extras on its first start in a process
        Field first = BrowserActivity.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        first.set(null, true);
        // Gate open and no path lost, so downloads run through unless a test changes either.
        VodHost.SystemDownloads.gate = new CountDownLatch(0);
        VodHost.SystemDownloads.lost = "";
    }

    @After
    public void tearDown() {
        // Releases any transfer thread still waiting on a gate the test left closed.
        VodHost.SystemDownloads.gate.countDown();
    }

    @Test
    public void portalOpensSignedInFromTheDrawerFollowsThePageLinksAndAsksTwiceBeforeLeaving() throws Exception {
        MobileActivity portal = openPortal();
        String lang = AppUtils.getSupportedLanguage(portal);
        String signIn = shadowOf(web).getLastLoadedUrl();
        // The first load is the sign-in URL with a token and the app's pairing token; the page
        // reached after its redirect must say it is signed in.
        assertTrue(signIn, signIn.startsWith(vod.baseUrl() + "/SNR/Account/Authenticate?token=")
                && signIn.contains("pairingToken=" + Prefs.getInstance(app).getCellPairing()));
        String home = vod.baseUrl() + "/" + lang + "/home?ref=SNR";
        assertTrue(page.contains("Signed in"));
        assertTrue(web.getSettings().getUserAgentString().endsWith("/LorlaRixApp/Android/8.2.0"));

        // Each link prefix leads somewhere different: library/ starts LibraryActivity, and link/
        // passes the page URL in the URL_CALLED extra.
        assertEquals(LibraryActivity.class.getName(), follow("library/").getComponent().getClassName());
        assertEquals(vod.baseUrl() + "/" + lang + "/contact", follow("link/contact").getStringExtra("URL_CALLED"));
        // a phone number on a page goes to the dialer, where the user places the call
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0800000000"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0800000000", dial.getAction() + " " + dial.getDataString());
        // The share link wraps a text intent in a chooser; its text is the home URL with
        // signedIn=true appended.
        assertEquals(home + "&signedIn=true", follow("share/").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Picks a language other than the current one so the switch is observable: fr becomes it,
        // anything else becomes fr.
        String other = lang.equals("fr") ? "it" : "fr";
        assertEquals(vod.baseUrl() + "/" + other + "/home?ref=SNR", follow("change-culture/" + other).getStringExtra("URL_CALLED"));
        assertEquals(other, AppUtils.getSavedLanguage(portal));

        // back closes the page's menu first (the page reports it through HollyScript), then asks twice
        Object script = shadowOf(web).getJavascriptInterface("HollyScript");
        // The JavaScript interface method is invoked by reflection as the page would, first
        // reporting an open menu.
        Method menuOpen = script.getClass().getMethod("setIsMenuOpen", String.class);
        menuOpen.setAccessible(true);
        menuOpen.invoke(script, "true");
        portal.onBackPressed();
        // With the menu reported open, back only runs the page's script that hides it.
        assertEquals("javascript:Menu.hideMobileMenu();", shadowOf(web).getLastLoadedUrl());
        menuOpen.invoke(script, "false");
        portal.onBackPressed();
        // With the menu closed, the first back only shows the toast, and the second one finishes
        // the portal.
        assertEquals(portal.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isFinishing());
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void aMadeUpTokenIsNotSignedIn() throws Exception {
        // An auth token the server doesn't know leads to a page that is not signed in and a share
        // link without signedIn=true.
        MobileActivity portal = openPortal("0123456789abcdef");
        assertFalse(page.contains("Signed in"));
        assertEquals(vod.baseUrl() + "/" + AppUtils.getSupportedLanguage(portal) + "/home?ref=SNR",
                follow("share/").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "television")
    public void onATvTheDrawerOpensTheTvPortalWhichHandsTheColourKeysToThePage() throws Exception {
        TvActivity tv = (TvActivity) openVideoOnDemand(null);
        WebView tvWeb = findById(tv, R.id.myWebView);
        String url = shadowOf(tvWeb).getLastLoadedUrl();
        assertEquals(vod.baseUrl() + "/" + AppUtils.getSupportedLanguage(tv) + "/", url);
        assertTrue(new String(fetch(url)).contains("<h1>Video on Demand</h1>"));
        // The red key is consumed and handed to the page as a JavaScript call carrying its key
        // code.
        assertTrue(tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        assertEquals("javascript: handleKeyCode(" + KeyEvent.KEYCODE_PROG_RED + ");", shadowOf(tvWeb).getLastLoadedUrl());
    }

    @Test
    public void playLinkWarnsOnMobileDataThenOffersTheResumeAndTracksTheWatching() throws Exception {
        // The server holds a last position of 600 000 ms for movie 4711, which the resume dialog
        // shows as (10:00).
        vod.setLastPosition(4711, 600_000);
        MobileActivity portal = openPortal();
        // Off Wi-Fi, the player link starts nothing at first and shows a warning; confirming it
        // yields the play intent.
        assertEquals(null, follow("player/tok-4711"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(portal.getString(R.string.not_on_wifi_message), shadowOf(warning).getMessage().toString());
        Intent play = answer(warning);
        assertEquals(vod.baseUrl() + "/media/vod/4711/manifest.mpd", play.getDataString());

        // the tracking service answers before the stream's manifest and licence arrive from the CDN
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class, play).create();
        waitFor("Init tracking", () -> !vod.watchTracking().isEmpty());
        settle();
        player.start().postCreate(null).resume().visible();
        settle();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(portal.getString(R.string.resumePlayBack_Title), shadowOf(resume).getTitle().toString());
        assertTrue(shadowOf(resume).getMessage().toString().endsWith("(10:00)"));
        answer(resume);
        // 30 s of looper time after resuming at 600 000 ms should bring a tracking update of at
        // least 625 000 ms, 25 s further on.
        settle(30_000);
        waitFor("an update from 10:30", () -> vod.lastPosition(4711) >= 625_000);
        long updated = vod.lastPosition(4711);
        // Stopping 10 s later must report a position past the last update.
        settle(10_000);
        player.pause().stop();
        waitFor("the stop at the player's position", () -> vod.lastPosition(4711) > updated);
    }

    @Test
    public void liveLinksPlayWithoutTrackingAndAWithdrawnMovieShowsTheServiceCode() throws Exception {
        // Marks the mobile data warning as skipped, so the links below start the player without a
        // dialog.
        app.getSharedPreferences("no_wifi", 0).edit().putString("skipMessage", "checked").commit();
        openPortal();
        assertEquals(4, follow("player-event/evt-replay").getIntExtra("StreamType", -1));
        Intent channel = follow("player-channel/");
        assertEquals(vod.baseUrl() + "/media/channel/1/manifest.mpd", channel.getDataString());
        assertEquals(3, channel.getIntExtra("StreamType", -1));
        // The channel stream is launched and must reach playback state 3, while the server records
        // no watch tracking for live links.
        assertEquals(3, launch(MainActivity.class, channel).player.getPlaybackState());
        assertTrue(vod.watchTracking().isEmpty());
        // Rewrites the page so the player link carries a token the server rejects; the error
        // dialog's title shows the code INVALID_TOKEN.
        page = page.replace("tok-4711", "withdrawn");
        assertEquals(null, follow("player/withdrawn"));
        assertEquals(app.getString(R.string.error_webservice, "INVALID_TOKEN"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void downloadLinkFetchesCoverDataMovieAndLicenceIntoTheLibrary() throws Exception {
        // A closed gate holds the zip half-written, so cover, data and licence can be checked
        // while the movie is still downloading.
        VodHost.SystemDownloads.gate = new CountDownLatch(1);
        MobileActivity portal = openPortal();
        follow("download/4711/");
        // The download first asks for a permission and then for confirmation in a dialog.
        allow(portal);
        answer(ShadowAlertDialog.getLatestAlertDialog());
        Intent opened = nextStarted();
        assertEquals("vidora-snr://library/1", opened.getDataString());
        File dir = Environment.getExternalStoragePublicDirectory("Brightreel-snr/Movies/4711");
        assertTrue(new File(dir, "4711.jpg").length() > 0);
        // The .dat file holds the movie's JSON, with its title and then a validity date.
        assertTrue(new String(Files.readAllBytes(new File(dir, "4711.dat").toPath())).matches(".*\"Title\":\"Heidi\".*ValidityDate.*"));

        File licence = new File(dir, "license.txt");
        waitFor("the offline licence", licence::exists);
        // The licence is requested for movie 4711 with the parameters the server logged.
        assertTrue(vod.licenceRequests().contains("movid=4711 cstid=1201 licenseDuration=172800"));
        // license.txt holds the licence the server returned, Base64-encoded.
        assertTrue(new String(Base64.getMimeDecoder().decode(Files.readAllBytes(licence.toPath()))).startsWith("STANDIN-LICENSE"));

        VodHost.SystemDownloads.gate.countDown();
        // The .tmp file is gone once the download ends; the zip must then be as long as the
        // server's file.
        waitFor("the end of the download", () -> !new File(dir, "4711.tmp").exists());
        settle();
        assertEquals(fetch(vod.baseUrl() + "/downloads/4711.zip").length, new File(dir, "4711.zip").length());
        // A completion notification names the movie.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                portal.getString(R.string.download_end_without_title).equals(n.extras.getString(Notification.EXTRA_TITLE))
                        && "Heidi".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // Opening the library link in the portal forwards to LibraryActivity, which asks for its
        // permission in turn.
        launch(MobileActivity.class, opened);
        LibraryActivity library = (LibraryActivity) launchNext();
        allow(library);
        assertEquals(View.VISIBLE, row(library).findViewById(R.id.imgButtonPlayVideo).getVisibility());
    }

    @Test
    public void downloadGoesOnWhenTheConnectionDropsTheCoverAndTheMovie() throws Exception {
        // Fails the transfers of the cover and the zip, with or without one of d, e or i before
        // the extension, while the .dat file is still written.
        VodHost.SystemDownloads.lost = ".*/4711[dei]?\\.(jpg|zip)";
        MobileActivity portal = openPortal();
        follow("download/4711/");
        allow(portal);
        answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("vidora-snr://library/1", nextStarted().getDataString());
        File dir = Environment.getExternalStoragePublicDirectory("Brightreel-snr/Movies/4711");
        assertTrue(new String(Files.readAllBytes(new File(dir, "4711.dat").toPath())).contains("\"Title\":\"Heidi\""));
        // Neither failed file is left behind, though the library link above still opened.
        assertFalse(new File(dir, "4711.jpg").exists() || new File(dir, "4711.zip").exists());
    }

    @Test
    public void libraryDropsExpiredMoviesAndPlayUnpacksAMovieAndPlaysItOfflineWithItsLicence() throws Exception {
        // One movie valid for a day and one expired a minute ago; opening the library deletes the
        // expired folder and lists only one movie.
        File dir = storeDownloadedMovie(4711, 86_400_000L);
        File expired = storeDownloadedMovie(4713, -60_000L);
        LibraryActivity library = launch(LibraryActivity.class, new Intent(app, LibraryActivity.class));
        allow(library);
        assertEquals(1, ((GridView) findById(library, R.id.listLibraries)).getAdapter().getCount());
        assertFalse(expired.exists());
        Drawable poster = ((ImageView) row(library).findViewById(R.id.imgMovie)).getDrawable();
        assertTrue(poster instanceof BitmapDrawable && ((BitmapDrawable) poster).getBitmap().getWidth() > 0);

        // Clears earlier starts so the next started activity is the one from the play click.
        shadowOf(app).clearNextStartedActivities();
        row(library).findViewById(R.id.imgButtonPlayVideo).performClick();
        // The unpack message shows right after the click, and the progress is gone by the time the
        // play intent has started.
        assertEquals(library.getString(R.string.unpack_movie), ((TextView) library.findViewById(R.id.progressTxt1)).getText().toString());
        Intent play = nextStarted();
        assertEquals(View.GONE, library.findViewById(R.id.linProgress).getVisibility());
        assertEquals(new File(dir, "manifest.mpd").getAbsolutePath(), play.getDataString());
        assertEquals(2, play.getIntExtra("StreamType", -1));
        // The offline key id is the decoded licence that storeDownloadedMovie wrote.
        assertEquals("offline-key-4711", new String(play.getByteArrayExtra("offline_asset_key_id")));
        // Counts the server's requests so that playing the unpacked manifest can be shown to ask
        // nothing of it.
        int requests = vod.requests().size();
        MainActivity player = launch(MainActivity.class, play);
        assertEquals(3, player.player.getPlaybackState());
        assertEquals("offline: nothing asked of the portal", requests, vod.requests().size());

        click(library.findViewById(R.id.onlineLibrary));
        // The online library button links back to the portal's home.
        assertEquals("vidora-holly://link/home", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** The Sunrise drawer's "Video on Demand" of a paired Aruba box client; the page the portal shows. */
    private MobileActivity openPortal() throws IOException {
        return openPortal(null);
    }

    /** The same with the app handing on a made-up auth token instead of its pairing's (unless null). */
    private MobileActivity openPortal(String authToken) throws IOException {
        MobileActivity portal = (MobileActivity) openVideoOnDemand(authToken);
        web = findById(portal, R.id.myWebView);
        // the WebView's part: load the page, following the sign-in's redirect
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes());
        }
        shadowOf(web).pushEntryToHistory(c.getURL().toString());
        return portal;
    }

    /** A click on the drawer's "Video on Demand" of a paired Aruba box client; the activity it starts. */
    private Activity openVideoOnDemand(String authToken) {
        StandIns.sunrise().setArubaBoxClient(true);
        pairApp();
        if (authToken != null) {
            // Written after pairing, so it replaces the pairing's stored token with the given one.
            app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("cell_auth", authToken).commit();
        }
        Activity main = launchMain();
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        shadowOf(app).clearNextStartedActivities();
        // Clicks every drawer entry named "Video on Demand", passing a freshly built row view for
        // it.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavigationItem) drawer.getItemAtPosition(i)).getDisplayName().equals("Video on Demand")) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        // Half a second of settling lets the click start the portal before launchNext brings it
        // up.
        settle(500);
        return launchNext();
    }

    /** A tap on the page's link that starts so; the activity the app then starts (or null). */
    private Intent follow(String prefix) {
        // Finds the first href with the app's scheme and the quoted prefix; e.g. prefix "player/"
        // matches an href ending in "player/tok-4711", and group 1 is the whole link.
        Matcher m = Pattern.compile("href=\"(vidora-snr://" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue("no link " + prefix, m.find());
        shadowOf(app).clearNextStartedActivities();
        // A true result means the app handled the link itself instead of the WebView loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent answer(AlertDialog dialog) {
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Peeks rather than takes, so the intent stays queued for a later nextStarted or
        // getNextStartedActivity.
        return shadowOf(app).peekNextStartedActivity();
    }

    /** The user allows the permission the activity asked for last. */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants the permissions of the last request, reports one granted result to the activity,
        // then settles 1.5 s.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle(1500);
    }

    private static View row(LibraryActivity library) {
        GridView grid = findById(library, R.id.listLibraries);
        // Builds the first row fresh from the adapter, without a view to recycle.
        return grid.getAdapter().getView(0, null, grid);
    }

    private Intent nextStarted() {
        // Waits for a start by peeking, then removes that intent from the queue.
        waitFor("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // At most 300 steps of 100 ms, 30 s of looper time; fails with the given description.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            settle(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A movie downloaded earlier, as a download leaves it: cover, movie data, zip and offline licence. */
    private File storeDownloadedMovie(int movie, long validForMs) throws IOException {
        // Lays out the files a finished download leaves, with the validity relative to now in
        // local time; e.g. -60 000 ms gives a time a minute past, so the library treats the movie
        // as expired.
        File dir = Environment.getExternalStoragePublicDirectory(AppHelper.getMoviesPath(app) + movie);
        dir.mkdirs();
        Files.write(dir.toPath().resolve(movie + ".jpg"), fetch(vod.baseUrl() + "/movieCover/ch/images/17/" + movie + ".jpg"));
        Files.write(dir.toPath().resolve(movie + ".zip"), fetch(vod.baseUrl() + "/downloads/" + movie + ".zip"));
        String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + validForMs));
        Files.write(dir.toPath().resolve(movie + ".dat"), ("{\"Title\":\"Movie\",\"ValidityDate\":\"" + until + "\"}").getBytes());
        Files.write(dir.toPath().resolve("license.txt"), Base64.getEncoder().encode(("offline-key-" + movie).getBytes()));
        return dir;
    }
}
