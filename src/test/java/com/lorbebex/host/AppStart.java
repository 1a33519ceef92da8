package com.lorbebex.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.noom.ResetUtils;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.LocalServer;

/**
 * The host's start command (README): starts the stand-in for the app's servers (server.LocalServer), then
 * starts the app under Robolectric as Android would, through the
 * manifest's Application and launcher, follows each activity it starts to the screen the user lands on,
 * prints that screen's visible text and view tree, and saves a PNG of it under target/.
 * -Dstart.activity=CLASS starts another screen; -Dstart.extras=key=value,key=value adds string extras
 * (key:int=1, key:long=1 and key:boolean=true give those types).
 * Not part of the default test run (the pom leaves it out); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The app's servers: the stand-in, on a free port of 127.0.0.1, with server.url pointed at it before the app loads. */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Robolectric's device reports no free storage until told; this one has 1 GB free where the app unpacks, on
     * external storage too (the foods database, its downloads and their staging).
     */
    public static void giveTheDeviceFreeStorage() {
        Context context = RuntimeEnvironment.getApplication();
        File[] places = {context.getFilesDir(), context.getCacheDir(), new File(context.getCacheDir(), "unpacked"),
                context.getDatabasePath("any").getParentFile(), context.getExternalFilesDir("databases"),
                context.getExternalFilesDir("databaseDownloads"), context.getExternalFilesDir("databaseStaging")};
        for (File place : places) {
            ShadowStatFs.registerStats(place, 262144, 262144, 262144);
        }
    }

    /** A phone: it has a device id that the app may read. */
    public static void giveTheDeviceAPhoneId() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    /**
     * Android creates a service when the app binds it and hands its binder over; Robolectric hands over
     * nothing unless told. Each service of the manifest that gives a binder is created and registered.
     */
    public static void letTheAppBindItsServices() throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            ComponentName component = new ComponentName(context, info.name);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(info.name);
                Intent intent = new Intent().setComponent(component);
                Service service = Robolectric.buildService(serviceClass, intent).create().get();
                IBinder binder = service.onBind(intent);
                if (binder != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, binder);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Android's DownloadManager fetches each download the app enqueues and broadcasts its completion; Robolectric's
     * only records them. Each recorded download not yet done is fetched to its destination (or fails, as the
     * server answers), and its completion is broadcast.
     */
    public static void letTheDeviceFinishItsDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            if (connection.getResponseCode() == 200) {
                File destination = new File(request.getDestination().getPath());
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                request.setTotalSize(destination.length());
                request.setBytesSoFar(destination.length());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        cursor.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background work and the server answer, idling the main looper, until the condition holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Android creates each service the app starts and hands it the intent; Robolectric only records them. */
    public static void runTheStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Settings' "Clear storage": the app's settings, databases and files are deleted and its process ends.
     * The process here is the test's, so what the process holds (the settings read in, the open databases,
     * the exercise history) is let go instead.
     */
    public static void clearTheAppsData() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        CalorificDatabase.getInstance(context).close();
        NoomDatabase.getInstance(context).close();
        ActivityMonitorDatabase.getInstance(context).close();
        ResetUtils.clearApplicationData(context);
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ReflectionHelpers.setStaticField(CalorificDatabase.class, "theDatabase", null);
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        ReflectionHelpers.setStaticField(ActivityMonitorDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityMonitorController.class, "instance", null);
        ReflectionHelpers.setStaticField(DataStore.class, "instance", null);
        ExerciseHistoryManagerCache.releaseCachedExerciseHistoryManager();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null || app.getNextStartedService() != null) {
            // What the ended process started goes with it.
        }
    }

    /** The intent the launcher sends, or one for the named activity with its extras. */
    public static Intent startIntent(String activityClass, String extras) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = activityClass == null || activityClass.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityClass);
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else if (key.endsWith(":long")) {
                    intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                } else if (key.endsWith(":boolean")) {
                    intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    /** Starts the intent's activity and each one it starts in turn; returns the last, where the user lands. */
    public static Activity land(Intent intent) {
        Activity activity = null;
        for (int hops = 0; intent != null && hops < 10; hops++) {
            activity = Robolectric.buildActivity(resolve(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // An implicit intent is followed only where this app handles it; the store or a browser
                // is another app, so the user stays on this screen.
                next.setPackage(activity.getPackageName());
                ComponentName handler = next.resolveActivity(activity.getPackageManager());
                next = handler == null ? null : next.setComponent(handler);
            }
            intent = next;
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A user's tap: lets the view's screen settle and lays it out at a phone's size (480 x 800 px; a row that is in
     * no window, at the phone's width), then clicks the view only if it and each view around it is shown there with a
     * width and a height, and it shows something (a button its word or icon, an image view its image, a plain view
     * its background), and some part of it is left on screen once a scroll view around it has scrolled to it as a
     * user would; otherwise the test fails, naming the view. The screen settles again after the click.
     */
    public static void tap(View view) {
        View root = view.getRootView();
        settle(root, 480, 800);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        root.measure(width, view.isAttachedToWindow() ? View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        for (View shown = view; shown != null; shown = shown.getParent() instanceof View ? (View) shown.getParent() : null) {
            assertTrue(name + " is not shown", shown.getVisibility() == View.VISIBLE);
            assertTrue(name + " has no room: " + shown + " is " + shown.getWidth() + " x " + shown.getHeight(),
                    shown.getWidth() > 0 && shown.getHeight() > 0);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect onScreen = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View shown = view; shown.getParent() instanceof ViewGroup; shown = (View) shown.getParent()) {
            ViewGroup parent = (ViewGroup) shown.getParent();
            onScreen.offset(Math.round(shown.getX()) - parent.getScrollX(), Math.round(shown.getY()) - parent.getScrollY());
            boolean padded = parent.getClipToPadding();
            assertTrue(name + " is clipped away by " + parent, !parent.getClipChildren() || onScreen.intersect(
                    padded ? parent.getPaddingLeft() : 0, padded ? parent.getPaddingTop() : 0,
                    parent.getWidth() - (padded ? parent.getPaddingRight() : 0), parent.getHeight() - (padded ? parent.getPaddingBottom() : 0)));
        }
        assertFalse(name + " shows nothing", view instanceof TextView ? ((TextView) view).getText().length() == 0
                && ((TextView) view).getHint() == null && ((TextView) view).getCompoundDrawables()[0] == null
                : view instanceof ImageView ? ((ImageView) view).getDrawable() == null && view.getBackground() == null
                : !(view instanceof ViewGroup) && view.getBackground() == null);
        view.performClick();
        settle(root, 480, 800);
    }

    /**
     * A finger's touch on a control that takes the touch itself rather than a click (an item of a tape): checks it as
     * {@link #tap} does, then puts a finger down and up at its middle.
     */
    public static void touch(View view) {
        tap(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** A modal card slides in as it is drawn: draws the screen as it would be while the clock runs, until it settles. */
    public static Bitmap settle(View root, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            // A window's draw stamps the frame's time, by which a view's animation (a card closing) moves on.
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return bitmap;
    }

    /** The text of each shown TextView (buttons included), in tree order. */
    public static List<String> visibleText(View view) {
        List<String> texts = new ArrayList<String>();
        collectText(view, texts);
        return texts;
    }

    private static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }

    private static void printTree(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        giveTheDeviceFreeStorage();
        giveTheDeviceAPhoneId();
        letTheAppBindItsServices();
        Activity screen = land(startIntent(System.getProperty("start.activity"), System.getProperty("start.extras")));
        View root = screen.getWindow().getDecorView();

        StringBuilder out = new StringBuilder();
        out.append("Screen: ").append(screen.getClass().getName()).append('\n');
        out.append("Visible text:\n");
        for (String text : visibleText(root)) {
            out.append("  ").append(text).append('\n');
        }
        out.append("View tree:\n");
        printTree(root, "  ", out);

        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = settle(root, width, height);
        root.draw(new Canvas(bitmap));
        File png = new File("target", screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        out.append("PNG: ").append(png.getAbsolutePath()).append('\n');
        System.out.print(out);
    }
}
