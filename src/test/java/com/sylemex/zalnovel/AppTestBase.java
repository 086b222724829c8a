package com.sylemex.zalnovel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.User;

import cloudstub.CloudServer;

import com.sylemex.everoulibrary.bluetooth.BluetoothLeService_NEW;
import com.sylemex.sentiolibrary.managers.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the cloud stand-in, started on the port R.string.api_url
 * names (https://127.0.0.1:8080), whose certificate the test JVM trusts. Blocking app calls wait for Volley, which answers on the main looper, so
 * they run off the main thread while the test keeps the looper going.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CloudServer cloud;
    protected Context context;

    /** The threads that ran before this test began. */
    private java.util.Set<Thread> threadsBefore;
    /** Whether a class is the app's own (its source is in src/main/java). */
    private static final java.util.Map<String, Boolean> appClasses = new java.util.concurrent.ConcurrentHashMap<>();

    /** Set when the app's crash handler tried to end the process (it calls System.exit after a crash). */
    static volatile Throwable crash;

    @Before
    public void startCloud() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
        crash = null;
        context = RuntimeEnvironment.getApplication();
        // A thread the last test left running may have opened the app's database on that test's files again.
        forgetSingletons(true);
        // Another test JVM on this machine may hold the port for a while: wait for it.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                cloud = CloudServer.start(8080);
                break;
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
        // The JVM's TLS trusts the stand-in's certificate (read when the first https call is made).
        System.setProperty("javax.net.ssl.trustStore", CloudServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", CloudServer.KEY_PASSWORD);
        // No screen of an earlier test counts as started (the app branches on being in the foreground).
        database.MainApplication.counter = 0;
        // Android binds the app's own Bluetooth service when asked; Robolectric does once it is registered.
        // The app's Bluetooth singleton is made here, so screens' bind threads find it at once.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.content.Intent bind = new android.content.Intent(context, BluetoothLeService_NEW.class);
        BluetoothLeService_NEW service = Robolectric.buildService(BluetoothLeService_NEW.class, bind).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, BluetoothLeService_NEW.class), service.onBind(bind));
        offMain(() -> app.requests.BluetoothSingleton.getInstance(context));
    }

    @After
    public void stopCloud() throws Exception {
        // What this test started on other threads (a screen's bind thread, the home's tasks, an action waiting for
        // its answer) ends first: left running, it would bind into the next test's application, or open the app's
        // database on this test's files again once the singletons are dropped.
        try {
            appThreadsEnd();
        } finally {
            cloud.stop();   // a failed wait leaves no port bound for the next test
        }
        forgetSingletons(false);
        if (crash != null) throw new AssertionError("the app crashed", crash);
    }

    /**
     * Waits, looping the main looper while the stand-in answers, until no thread this test started runs the app's
     * code; threads still at it then (waiting for an answer that won't come, or for a 30 s timer) are interrupted.
     */
    private void appThreadsEnd() {
        try {
            until(() -> appThreadsAtWork().isEmpty());
        } catch (AssertionError stillRunning) {
            Throwable crashBefore = crash;
            appThreadsAtWork().forEach(Thread::interrupt);
            try {
                until(() -> appThreadsAtWork().isEmpty());
            } catch (AssertionError stuck) {
                System.err.println("Threads left running the app's code: " + appThreadsAtWork());
            }
            crash = crashBefore; // an interrupted thread that ends through the app's crash handler is no crash of the test
        }
    }

    private java.util.List<Thread> appThreadsAtWork() {
        java.util.List<Thread> atWork = new java.util.ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            if (!threadsBefore.contains(thread) && java.util.Arrays.stream(frames).anyMatch(frame -> appClasses.computeIfAbsent(frame.getClassName(),
                    name -> new java.io.File("src/main/java/" + name.replaceAll("\\$.*", "").replace('.', '/') + ".java").exists()))) {
                atWork.add(thread);
            }
        });
        return atWork;
    }

    /** Keeps the app's crash handler from ending the test JVM (the test then fails); other exits go through. */
    private static final class ExitGuard extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().equals("app.utilities.CrashHandler")) {
                    crash = new Throwable("System.exit(" + status + ")");
                    throw new SecurityException("exit blocked in tests");
                }
            }
        }
    }

    /**
     * The app keeps one instance of its managers and database helper per process; Robolectric gives
     * each test a new application in the same class loader, so each test drops the last one's.
     */
    private void forgetSingletons(boolean databasesOnly) throws Exception {
        java.util.regex.Pattern singleton = java.util.regex.Pattern.compile(
                "static (volatile )?[A-Za-z_.<>]+ instance\\b");
        for (String root : new String[]{"src/main/java", "stubs"}) {
            java.nio.file.Path base = java.nio.file.Paths.get(root);
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(base)) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    if (!file.toString().endsWith(".java")
                            || !singleton.matcher(new String(java.nio.file.Files.readAllBytes(file))).find()) {
                        continue;
                    }
                    String name = base.relativize(file).toString().replace('/', '.').replaceAll("\\.java$", "");
                    java.lang.reflect.Field field = Class.forName(name, false, getClass().getClassLoader())
                            .getDeclaredField("instance");
                    int modifiers = field.getModifiers();
                    if (!java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object old = field.get(null);
                    if (old instanceof android.app.Application
                            || databasesOnly && !(old instanceof android.database.sqlite.SQLiteOpenHelper
                                    || old instanceof com.sylemex.sentiolibrary.managers.DatabaseManager)) {
                        continue; // the next test's application sets its own
                    }
                    if (old instanceof android.database.sqlite.SQLiteOpenHelper) {
                        ((android.database.sqlite.SQLiteOpenHelper) old).close();
                    }
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs work on another thread, looping the main thread until it is done; rethrows its failure. */
    protected <T> T offMain(Callable<T> work) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(new Object[]{work.call()});
            } catch (Throwable t) {
                result.set(t);
            }
        });
        thread.start();
        until(() -> result.get() != null);
        if (result.get() instanceof Exception) throw (Exception) result.get();
        if (result.get() instanceof Throwable) throw new AssertionError(result.get());
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result.get())[0];
        return value;
    }

    /** Loops the main looper until the condition holds (15 s at most). */
    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The stand-in changes its rows under this lock: a call seen half-done has ended once it is free.
        if (cloud != null) synchronized (cloud.state) { }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account registered on the stand-in and logged in through the app's session manager, stored as the app's user. */
    protected User signIn(String email) throws Exception {
        cloud.state.newUser(email).put("name", "Test");
        cloud.state.codes.put(email, "123456");
        User user = offMain(() -> UserSessionManager.getInstance(context)
                .loginWithCode(email, "0", "123456", null, "token", "android-id", "5.2.2", "UTC", "en_US"));
        user.insertUser(context);
        until(() -> User.loadCurrentUser(context) != null);
        return user;
    }

    /** Clicks a row of the current location's settings hub (MainSettingsActivity, opened by the home menu's location info); the Intent it started. */
    protected android.content.Intent hubRow(int rowId) {
        com.sylemex.zalnovel.location.MainSettingsActivity hub = Robolectric.buildActivity(com.sylemex.zalnovel.location.MainSettingsActivity.class).setup().get();
        hub.findViewById(rowId).performClick();
        shadowOf(hub).getNextStartedActivity(); // the screen started is no longer pending
        return shadowOf(hub).getNextStartedActivityForResult().intent;
    }

    /** The landing screen, as the launcher's home opens it for a signed-in user without locations. */
    protected com.sylemex.zalnovel.user.NewUserLandingActivity landingScreen() {
        com.sylemex.zalnovel.location.LocationMainActivity home = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).setup().get();
        android.content.Intent[] landing = new android.content.Intent[1];
        until(() -> (landing[0] = shadowOf(home).getNextStartedActivity()) != null && landing[0].getComponent() != null
                && com.sylemex.zalnovel.user.NewUserLandingActivity.class.getName().equals(landing[0].getComponent().getClassName()));
        while (shadowOf(home).getNextStartedActivity() != null) { }
        return Robolectric.buildActivity(com.sylemex.zalnovel.user.NewUserLandingActivity.class, landing[0]).setup().get();
    }

    /** The login screen, as the launcher's home opens it while no user is signed in. */
    protected com.sylemex.zalnovel.user.UserLoginActivity loginScreen() {
        com.sylemex.zalnovel.location.LocationMainActivity home = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).create().get();
        return Robolectric.buildActivity(com.sylemex.zalnovel.user.UserLoginActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A location of the stand-in that the user belongs to (permission_type as the app reads it), fetched and cached as the current one. */
    protected com.sylemex.sentiolibrary.models.Location currentLocation(User user, String locUid, int permissionType)
            throws Exception {
        org.json.JSONObject location = new org.json.JSONObject();
        location.put("loc_uid", locUid);
        location.put("name", "Home");
        location.put("default_location", "true");
        cloud.state.table("locations").put(locUid, location);
        org.json.JSONObject member = new org.json.JSONObject();
        member.put("loc_uid", locUid);
        member.put("user_uid", user.uid);
        member.put("permission_type", permissionType);
        cloud.state.table("members").put(locUid + "/" + user.uid, member);
        com.sylemex.sentiolibrary.models.Location current = offMain(() ->
                com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(locUid));
        current.cache(context);
        until(() -> locUid.equals(com.sylemex.sentiolibrary.models.Location.getCurrentLocationUID(context)));
        return current;
    }
}
