/*
 * Launches one activity of the app under Robolectric with native graphics, after starting the
 * StandIns servers and, when the application is the app's own class, binding its services and
 * optionally pairing it. The start method builds the chosen or launcher activity and settles the
 * main looper. It then follows up to MAX_FOLLOW activities that each screen starts, resolving
 * every intent to a class in this package. The last activity's decor view is printed as an
 * indented view tree, together with any showing dialog and the latest toast, and drawn to a PNG
 * under target. The nested Runner swaps in a plain Application when the manifest's application
 * class cannot be loaded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The start command: runs the app's launcher activity (or the one named with -Dactivity=fully.qualified.Name) under
 * Robolectric with the stand-in servers up, lets it settle, follows the activities it starts, then prints what the
 * screen shows (the visible views with their ids and texts) and writes the screen to target/start.png.
 * <pre>mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=...] [-Dsettle=ms]</pre>
 * Not matched by surefire's default includes, so the test runs don't start it.
 */
@RunWith(Start.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Rounds of idling the main looper; each advances the looper clock by STEP and waits a little real time. */
    private static final Duration STEP = Duration.ofMillis(100);
    /**
     * Upper bound on activities followed after the first: one launch before the loop plus at most
     * five inside it means at most six activities are built.
     */
    private static final int MAX_FOLLOW = 5;

    @Test
    public void start() throws Exception {
        // Started before the application and any activity are touched, so their base URLs can be
        // printed here and their request counts read at the end.
        StandIns.start();
        System.out.println("stand-ins: Sunrise back end " + StandIns.sunrise().baseUrl() + ", VOD portal "
                + StandIns.vod().baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The app-specific setup runs only for the app's own application class; when the Runner
        // substituted a plain Application, services are not bound and pairing is skipped even with
        // -Dpaired=true.
        if (app instanceof ch.sunrise.sunrisetv.SunriseTvApplication) {
            ch.sunrise.sunrisetv.AppTestSupport.bindAppServices();
            // Boolean.getBoolean reads a system property, so only -Dpaired=true (in any letter
            // case) turns pairing on; an absent property or any other value leaves the app
            // unpaired.
            if (Boolean.getBoolean("paired")) {
                ch.sunrise.sunrisetv.AppTestSupport.pairApp();
                System.out.println("paired through the stand-in (-Dpaired=true)");
            }
        }
        // An empty or blank -Dactivity selects the manifest's launcher; a given name must be fully
        // qualified, because it goes both into ComponentName and into Class.forName.
        String name = System.getProperty("activity", "").trim();
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // getLaunchIntentForPackage gives null when no activity declares MAIN/LAUNCHER, and
            // the run stops here with that message.
            if (intent == null || intent.getComponent() == null) {
                throw new AssertionError("The manifest names no launcher activity (MAIN/LAUNCHER); give one with -Dactivity=");
            }
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, name));
        }

        Activity activity = launch(name, intent);
        // Each started intent is taken off Robolectric's queue and its activity built for real, so
        // a screen that forwards to another ends on that one; the loop stops when nothing was
        // started or the intent resolves to no class in this package.
        for (int hop = 0; hop < MAX_FOLLOW; hop++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            String nextName = resolve(app, next);
            // Printed before the next launch, so the log records each transition; isFinishing
            // shows whether the previous activity closed itself after starting the next one.
            System.out.println(activity.getClass().getName() + " started " + (nextName != null ? nextName : next)
                    + (activity.isFinishing() ? " and finished" : ""));
            if (nextName == null) {
                break;
            }
            activity = launch(nextName, next);
        }

        System.out.println();
        System.out.println("==== screen: " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        View decor = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(decor, 0, tree);
        System.out.print(tree);
        // getLatestDialog returns the most recently created dialog, which may already be
        // dismissed, hence the isShowing check before its window is dumped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("==== dialog on top: " + dialog.getClass().getName());
            StringBuilder d = new StringBuilder();
            dump(dialog.getWindow().getDecorView(), 0, d);
            System.out.print(d);
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("==== last toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        // Only the activity's decor view is drawn; a dialog showing on top appears in the text
        // output but not in the picture.
        File png = writePng(decor, new File("target", "start.png"));
        System.out.println("==== picture: " + png.getAbsolutePath());
        System.out.println("==== requests to the stand-ins: " + StandIns.sunrise().requests() + " " + StandIns.vod().requests());
        StandIns.stop();
    }

    /** Builds the activity through its whole start (create, start, post-create, resume, visible) and lets it settle. */
    private static Activity launch(String name, Intent intent) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException for an unknown name and asSubclass throws
        // ClassCastException for a class that is not an Activity; either one ends the run.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        System.out.println("launching " + name);
        // setup drives create, start, post-create, resume and visible in one call; settle
        // afterwards advances the looper clock, so work the activity posted with a delay also
        // runs.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Idles the main looper in steps (the looper clock advances, so delayed posts run) and gives background work
     * (async tasks, Rx io threads, the HTTP calls to the stand-ins) real time to finish; stops early once an
     * activity was started.
     */
    private static void settle() {
        // Rounds come from -Dsettle in milliseconds, default 3000: 3000 / 100 gives 30 rounds,
        // about three seconds of looper time plus roughly 0.9 s of real sleep; a value below 100,
        // or a negative one, still gives one round.
        int rounds = Math.max(1, Integer.getInteger("settle", 3000) / (int) STEP.toMillis());
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < rounds; i++) {
            // idleFor moves the looper clock forward by STEP and runs every message due by then,
            // delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                // Advancing the looper clock does not give other threads time; this real sleep
                // lets background threads and HTTP calls make progress.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // peek leaves the intent queued, so start() can still take it with
            // getNextStartedActivity; the remaining rounds are skipped once a next screen has been
            // requested.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                // Runs what is already due at the current clock, without advancing it, before
                // handing back.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the activity an intent starts in this app, or null. */
    private static String resolve(Application app, Intent intent) {
        // An explicit component is returned as is, whatever its package; only implicit intents are
        // checked against this app's package name.
        ComponentName component = intent.getComponent();
        if (component != null) {
            return component.getClassName();
        }
        // A match in another package yields null, so start() stops following instead of trying to
        // load a class from outside the app.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
            return info.activityInfo.name;
        }
        return null;
    }

    /** One line per visible view: class, #id, "text", [left,top width x height]; children indented. */
    private static void dump(View view, int depth, StringBuilder out) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        // Anonymous classes have an empty simple name, so the full binary name (such as Outer$1)
        // is printed instead.
        line.append(view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Newlines are escaped so that each view stays on a single output line.
                line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append(" hint=\"").append(((EditText) view).getHint()).append('"');
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" (image)");
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            line.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        int[] at = new int[2];
        // Coordinates are relative to the window; a view that has not been laid out shows 0x0.
        view.getLocationInWindow(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        out.append(line).append('\n');
        // Children are dumped one level deeper, two spaces of indent per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * Resolves the id's resource entry name; framework ids get an android: prefix so they differ
     * from app ids with the same entry name, and an id with no resource behind it falls back to
     * hex, e.g. id 26 becomes 0x1a.
     */
    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            String pkg = view.getResources().getResourcePackageName(id);
            String entry = view.getResources().getResourceEntryName(id);
            return "android".equals(pkg) ? "android:" + entry : entry;
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    /** Draws the view into a bitmap of its size (the screen's when not laid out) and saves it as PNG. */
    private static File writePng(View view, File file) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // A decor view that was never laid out is measured and laid out at the display size,
        // because createBitmap throws on a zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first, so transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Creates the target directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The Robolectric runner, with the manifest's application while its class is not built yet (listed in the
     * build's excludes) replaced by a plain android.app.Application, so other activities can be shown meanwhile.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            // The global config provider is replaced through Robolectric's injector, so the
            // application choice in globalConfig applies without a @Config on the test class.
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, (GlobalConfigProvider) Runner::globalConfig).build());
        }

        private static Config globalConfig() {
            Config config = new Config.Builder().build();
            String application = manifestApplication();
            if (application == null) {
                return config;
            }
            try {
                // initialize=false only checks that the class can be loaded, without running its
                // static initializers.
                Class.forName(application, false, Start.class.getClassLoader());
                return config;
            } catch (ClassNotFoundException e) {
                System.out.println("note: the manifest's application " + application
                        + " is not built; running with android.app.Application");
                // Builder(config) starts from the defaults and overrides only the application
                // class.
                return new Config.Builder(config).setApplication(Application.class).build();
            }
        }

        /** The application class the merged manifest names (test_config.properties points at the manifest). */
        private static String manifestApplication() {
            // Without this properties file, or without a readable merged manifest named in it,
            // null is returned and the default config is kept.
            try (InputStream in = Start.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
                if (in == null) {
                    return null;
                }
                Properties p = new Properties();
                p.load(in);
                String path = p.getProperty("android_merged_manifest");
                if (path == null || !new File(path).isFile()) {
                    return null;
                }
                String xml;
                try (InputStream m = new FileInputStream(path)) {
                    xml = new String(m.readAllBytes(), "UTF-8");
                }
                // [^>]* keeps each match inside the opening tag, across line breaks too; the first
                // application tag with an android:name attribute wins.
                Matcher pkg = Pattern.compile("<manifest[^>]*package=\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
                Matcher app = Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
                if (!app.find()) {
                    return null;
                }
                String name = app.group(1);
                // A relative name is prefixed with the manifest's package attribute, e.g. package
                // a.b and .App give a.b.App; a relative name without a package attribute is
                // returned unchanged.
                if (name.startsWith(".") && pkg.find()) {
                    name = pkg.group(1) + name;
                }
                return name;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
