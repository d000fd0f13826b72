package ch.sunrise.sunrisetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.Pairing;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;
import standin.StandIns;
import standin.SunriseBackend;

/**
 * Shared helper of the job tests: the stand-in servers, a fresh app, the paired state, the main screen, and
 * running the main looper (with real time for the background threads and the HTTP calls to the stand-ins).
 */
public final class AppTestSupport {

    private static final Duration STEP = Duration.ofMillis(100);
    private static final long DEFAULT_SETTLE_MS = 2000;
    /**
     * About 20 s of looper clock, that is some 200 steps of 100 ms, each of which can add rounds
     * while background threads are busy.
     */
    private static final long WAIT_LIMIT_MS = 20000;

    private static ActivityController<? extends Activity> lastController;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in servers and puts their data back (StandIns.start() + reset()). Call first in each test:
     * it also makes the app a freshly started process (see {@link #freshProcess()}).
     */
    public static SunriseBackend startServers() {
        freshProcess();
        bindAppServices();
        StandIns.start();
        StandIns.reset();
        return StandIns.sunrise();
    }

    /**
     * Lets the app bind its own services as Android does (Robolectric hands a bound connection a null binder):
     * the XMPP remote-control service and the download service are created and their binders given to bindService.
     */
    public static void bindAppServices() {
        bindable(XmppService.class);
        bindable(DownloadJobService.class);
    }

    private static void bindable(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        // The service is only created, not started. Its onBind result is the binder that
        // bindService hands to the connection.
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service.onBind(intent));
    }

    /** Runs the main looper for about two seconds of its clock, giving background work real time between steps. */
    public static void settle() {
        settle(DEFAULT_SETTLE_MS);
    }

    /** Runs the main looper for {@code ms} of its clock in steps of 100 ms, with a short real pause per step. */
    public static void settle(long ms) {
        // The number of rounds is ms divided by 100, with at least one: settle(500) gives 5 rounds
        // and settle(50) gives 1. Each round also pauses about 25 ms of real time.
        long rounds = Math.max(1, ms / STEP.toMillis());
        for (long i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            pause(25);
        }
        // a loaded machine: give background work that is still running more rounds
        for (int i = 0; i < 100 && backgroundBusy(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            pause(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread of the async tasks, the Rx schedulers or the stand-in servers is at work. */
    private static boolean backgroundBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            // Threads are matched by name prefix, and only RUNNABLE ones count. A thread blocked
            // on I/O or parked in a pool does not extend settling.
            if (t.getState() == Thread.State.RUNNABLE && (name.startsWith("AsyncTask") || name.startsWith("Rx")
                    || name.startsWith("standin") || name.startsWith("OkHttp"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the app into the paired, set-up state the way the app does it: the first-run language choice and terms
     * (SplashActivity.onLanguageSelected), the config update from the config feed (the splash's start), then the
     * stand-in's answer to a pairing code saved as PairingCodeFragment.onLoadSuccess saves it (tokens, box,
     * subscription in the database) and the box naming done (PairingNameFragment).
     */
    public static Pairing pairApp() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs prefs = Prefs.getInstance(app);
        // The language the app picks by default is stored as the user's choice.
        prefs.setSelectedLanguageCode(prefs.getSelectedLanguage(app).getLanguageCode());
        prefs.setNeedsSetup(false);

        AtomicReference<Boolean> updated = new AtomicReference<>();
        prefs.forceUpdate(app, updated::set);
        // waited counts looper clock, not real time. Each step may also take extra rounds while
        // background threads run.
        for (long waited = 0; updated.get() == null; waited += STEP.toMillis()) {
            if (waited > WAIT_LIMIT_MS) {
                throw new AssertionError("the config update did not finish");
            }
            settle(STEP.toMillis());
        }
        if (!updated.get()) {
            throw new AssertionError("the config update failed");
        }

        Pairing pairing = GsonUtils.getGson().fromJson(StandIns.sunrise().pairingAnswer(), Pairing.class);
        prefs.savePairing(pairing);
        SubscriptionInfo received = pairing.getSubscriptionInfo();
        // The received subscription parts are combined with the pairing's VOD credentials and box
        // flag. The result is kept both in the application's static field and in the database.
        SubscriptionInfo info = new SubscriptionInfo(received.getRemotePairing(), received.getUserConfiguration(),
                received.getUserCapabilities(), pairing.getVodLoginCredentials(), pairing.isArubaBoxClient());
        SunriseTvApplication.setSubscriptionInfo(info);
        SubscriptionInfoManager.saveSubscriptionInfo2(app, info, null);
        prefs.setBoxNamingSuccess(true);
        settle(500);
        return pairing;
    }

    /**
     * Opens the start page as the splash does at its end (SessionManager.openStartPage): the main screen
     * (HomeActivity) for a paired app, the onboarding otherwise. Returns the started activity, settled.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that launchNext builds the activity openStartPage starts, not one queued
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        new SessionManager(app).openStartPage(Prefs.getInstance(app).isAppRatingAllowed());
        T activity = (T) launchNext();
        if (activity == null) {
            throw new AssertionError("SessionManager.openStartPage started no activity");
        }
        return activity;
    }

    /** Builds (create, start, resume, visible) the activity an intent names, and settles. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Stored before setup, so lastController() still returns it when setup throws.
        lastController = controller;
        controller.setup();
        settle();
        return controller.get();
    }

    /**
     * Builds the activity the app started last (startActivity of this app's activity), or returns null when none
     * was started.
     */
    public static Activity launchNext() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        ComponentName component = next.getComponent();
        if (component == null) {
            // Any component the package manager resolves is taken, whatever its package. If none
            // resolves, null is returned just as when nothing was started.
            component = next.resolveActivity(app.getPackageManager());
        }
        if (component == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + component.getClassName(), e);
        }
    }

    /** The controller of the activity built last by this helper (to pause, stop or destroy it). */
    public static ActivityController<? extends Activity> lastController() {
        return lastController;
    }

    /** Clicks the view as the user does, and settles. */
    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("nothing to click");
        }
        // performClick calls the click listener directly; no touch events are sent.
        view.performClick();
        settle();
    }

    /** The view with this id on the activity's screen; fails when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on "
                    + activity.getClass().getSimpleName());
        }
        return (T) view;
    }

    /**
     * Robolectric gives each test a new Application but keeps the classes, so the app's singletons (Prefs,
     * CellularBackend, FeedCache, the DAO sessions) would still belong to the previous test's application. A
     * real start has them fresh: when they are stale, they are cleared and the application's onCreate runs again
     * (with the callbacks and receivers the stale run registered taken off first).
     */
    public static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        Object prefs = getStatic("ch.sunrise.sunrisetv.prefs.Prefs", "instance");
        // Compares Prefs' context with the current Application by identity. A null instance means
        // nothing was built yet, and the onCreate Robolectric already ran stands.
        if (prefs == null || getField(prefs, "context") == app) {
            return;
        }
        // Each field must exist as a static (it may be inherited); a renamed one makes setStatic
        // throw IllegalStateException. Cleared fields make the next access rebuild them for the
        // new application.
        setStatic("ch.sunrise.sunrisetv.prefs.Prefs", "instance", null);
        setStatic("de.obvovan.lib.backend.CellularBackend", "instance", null);
        setStatic("de.obvovan.lib.backend.feedcache.FeedCache", "instance", null);
        setStatic("ch.sunrise.sunrisetv.storage.SubscriptionInfoManager", "daoSession", null);
        setStatic("ch.sunrise.sunrisetv.storage.FavoriteListManager", "daoSession", null);
        setStatic("ch.sunrise.sunrisetv.SunriseTvApplication", "subscriptionInfo", null);
        setStatic("ch.sunrise.sunrisetv.activities.SearchActivity", "searchResults", null);
        setStatic("ch.sunrise.sunrisetv.activities.SearchActivity", "lastQuery", null);
        setStatic("ch.sunrise.sunrisetv.activities.SearchActivity", "nextUrl", null);

        // Application's own callback list, locked on the list itself. It is cleared so the second
        // onCreate does not register every callback twice.
        List<?> callbacks = (List<?>) getField(app, "mActivityLifecycleCallbacks");
        synchronized (callbacks) {
            callbacks.clear();
        }
        // Collected first so the loop does not run over the list that unregistering changes.
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver());
        }
        for (BroadcastReceiver r : receivers) {
            app.unregisterReceiver(r);
        }
        app.onCreate();
        settle(200);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Walks from the class up through its superclasses, so fields declared in
     * android.app.Application can be read through the app's subclass.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Object getField(Object target, String name) {
        try {
            // The lookup starts at the target's runtime class.
            return field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getStatic(String cls, String name) {
        try {
            return field(Class.forName(cls), name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(String cls, String name, Object value) {
        try {
            field(Class.forName(cls), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
