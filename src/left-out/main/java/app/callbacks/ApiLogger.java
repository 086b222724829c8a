/*
 * Bundles several unrelated helpers around one untyped target field, and each method casts that
 * target to the type it needs: an AnalyticsContext for logging and the store getters,
 * key-generation parameters for generateKeyPair, a Context for getSettingsFile, a Handler for
 * message sending, and a List for o. Calling a method whose expected type differs from the object
 * the instance was built with throws a ClassCastException, so an instance serves only the methods
 * matching its target. All logging overloads funnel into log, which may write to logcat and, for
 * warnings and above, queues a formatted record into the session store.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsContext;
import app.analytics.FileStore;
import app.analytics.LogConfig;
import app.analytics.LogFormat;
import app.analytics.Storage;
import app.analytics.Tracker;

import checks.Checks;
import crypto.KeyPairFactory;
import dh.GroupParams;
import dh.KeyGenParams;
import dh.PrivateKeyParams;
import dh.PublicKeyParams;
import info.AppInfo;
import keygen.DhKeyHelper;
import session.SessionController;
import support.Delegate;
import util.TypedPair;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

public class ApiLogger implements Delegate, KeyPairFactory, org.bouncycastle.crypto.b_2 {
    public Object target;

    /**
     * Leaves target null; log then casts null without error and takes only its logcat path, since
     * there is no file store to reach.
     */
    public ApiLogger() {
    }

    public ApiLogger(Object obj) {
        this.target = obj;
    }

    /**
     * The context is checked before being stored, so the getters below never start from a null
     * context given here.
     */
    public ApiLogger(AnalyticsContext analyticsContext) {
        Checks.checkNotNull(analyticsContext);
        this.target = analyticsContext;
    }

    /**
     * Null becomes an empty string, which buildMessage treats like an empty part and drops;
     * Throwables and other objects use their toString.
     */
    public static String toStringSafe(Object obj) {
        return obj == null ? "" : (!(obj instanceof String) ? !(obj instanceof Boolean) ? obj instanceof Throwable ? ((Throwable) obj).toString() : obj.toString() : obj == Boolean.TRUE ? "true" : "false" : (String) obj);
    }

    /**
     * Joins a prefix and up to three parts, skipping empty ones; for example ("Saved", 3, null,
     * "x") gives "Saved: 3, x", and an empty prefix with the same parts gives "3, x".
     */
    public static String buildMessage(String str, Object obj, Object obj2, Serializable serializable) {
        if (str == null) {
            str = "";
        }
        String stringSafe = toStringSafe(obj);
        String stringSafe2 = toStringSafe(obj2);
        String stringSafe3 = toStringSafe(serializable);
        String str2 = "";
        StringBuilder sb2 = new StringBuilder();
        // The separator starts empty, becomes ": " once a prefix is written and ", " once any part
        // is written, so only the first part after a prefix gets the colon.
        if (!TextUtils.isEmpty(str)) {
            sb2.append(str);
            str2 = ": ";
        }
        if (!TextUtils.isEmpty(stringSafe)) {
            sb2.append(str2);
            sb2.append(stringSafe);
            str2 = ", ";
        }
        if (!TextUtils.isEmpty(stringSafe2)) {
            sb2.append(str2);
            sb2.append(stringSafe2);
            str2 = ", ";
        }
        if (!TextUtils.isEmpty(stringSafe3)) {
            sb2.append(str2);
            sb2.append(stringSafe3);
        }
        return sb2.toString();
    }

    /**
     * The overloads pass Android Log priorities as plain ints: 2 verbose, 3 debug, 5 warn, 6
     * error.
     */
    public final void logVerbose(Object obj, String str) {
        log(2, str, obj, null, null);
    }

    public final void logDebug(Object obj, String str) {
        log(3, str, obj, null, null);
    }

    public final void logWarn(Object obj, Serializable serializable, String str) {
        log(5, str, obj, serializable, null);
    }

    public final AppInfo getAppInfo() {
        return ((AnalyticsContext) this.target).appInfo;
    }

    public final FileStore getFileStore() {
        FileStore fileStore = ((AnalyticsContext) this.target).fileStore;
        // Like the other store getters, reads the field from the context and passes it through
        // AnalyticsContext.ensureInitialized before returning it; getSessionController uses
        // Checks.checkNotNull instead.
        AnalyticsContext.ensureInitialized(fileStore);
        return fileStore;
    }

    public final SessionController getSessionController() {
        SessionController sessionController = ((AnalyticsContext) this.target).sessionController;
        Checks.checkNotNull(sessionController);
        return sessionController;
    }

    @Override // crypto.KeyPairFactory
    public final TypedPair generateKeyPair() {
        KeyGenParams keyGenParams = (KeyGenParams) this.target;
        GroupParams groupParams = keyGenParams.params;
        // The private exponent comes from DhKeyHelper using the parameters' random source, and the
        // public value is g^x mod p; with p = 23, g = 5 and x = 6 the public value is 15625 mod 23
        // = 8. Both halves carry the same group parameters.
        BigInteger privateValue = DhKeyHelper.calculatePrivate((SecureRandom) keyGenParams.random, groupParams);
        return new TypedPair(3, new PublicKeyParams(groupParams.g.modPow(privateValue, groupParams.p), groupParams), new PrivateKeyParams(privateValue, groupParams));
    }

    public final Context getContext() {
        return ((AnalyticsContext) this.target).context;
    }

    public final Tracker getReportStore() {
        Tracker tracker = ((AnalyticsContext) this.target).reportStore;
        AnalyticsContext.ensureInitialized(tracker);
        return tracker;
    }

    public final File getSettingsFile() {
        File filesDir = ((Context) this.target).getFilesDir();
        File file = new File(filesDir, ".com.google.firebase.crashlytics");
        File file2 = file;
        // If the directory is missing and cannot be created, the parent becomes null and new
        // File(null, name) yields a bare relative name resolved against the working directory.
        if (!file.exists() && !file.mkdirs()) {
            file2 = null;
        }
        return new File(file2, "com.crashlytics.settings.json");
    }

    /**
     * The b_2 methods answer with constants: f always returns -1, l always 0, u always 1, and o
     * ignores its argument and returns target as a List.
     */
    @Override // org.bouncycastle.crypto.b_2
    public final int f(long time) {
        return -1;
    }

    /**
     * Takes a pooled Message from the Handler with what and obj set; it is not sent.
     */
    public final Message newMessage(int what, Object obj) {
        return ((Handler) this.target).obtainMessage(what, obj);
    }

    public final Storage getSessionStore() {
        Storage storage = ((AnalyticsContext) this.target).sessionStore;
        AnalyticsContext.ensureInitialized(storage);
        return storage;
    }

    public final void sendEmpty(int what) {
        ((Handler) this.target).sendEmptyMessage(what);
    }

    public final void logWarn(Object obj, String str) {
        log(5, str, obj, null, null);
    }

    public final void logError(Object obj, String str) {
        log(6, str, obj, null, null);
    }

    @Override // org.bouncycastle.crypto.b_2
    public final long l(int index) {
        return 0L;
    }

    public final void logVerbose(String str) {
        log(2, str, null, null, null);
    }

    public final void logWarn(String str) {
        log(5, str, null, null, null);
    }

    @Override // org.bouncycastle.crypto.b_2
    public final List o(long time) {
        return (List) this.target;
    }

    public final void logError(String str) {
        log(6, str, null, null, null);
    }

    @Override // org.bouncycastle.crypto.b_2
    public final int u() {
        return 1;
    }

    public final void log(int level, String str, Object obj, Object obj2, Serializable serializable) {
        AnalyticsContext analyticsContext = (AnalyticsContext) this.target;
        // Without a context or file store, control skips to the logcat-only fallback at the end of
        // the method.
        ApiLogger fileStore = analyticsContext != null ? analyticsContext.fileStore : null;
        if (fileStore != null) {
            String str2 = (String) LogConfig.LOG_TAG.value;
            if (Log.isLoggable(str2, level)) {
                Log.println(level, str2, buildMessage(str, obj, obj2, serializable));
            }
            // Levels below 5 (verbose, debug, info) stop after logcat; only warn and above are
            // also recorded.
            if (level < 5) {
                return;
            }
            // Locking on the file store serializes record building and queuing among all callers
            // sharing it.
            synchronized (fileStore) {
                Checks.checkNotNull(str);
                if (level < 0) {
                    level = 0;
                }
                // Levels 9 and above are clamped to 8, which selects the '?' character.
                if (level >= 9) {
                    level = 8;
                }
                char processMarker = ((AnalyticsContext) fileStore.target).policy.isPrimary() ? 'C' : 'c';
                // The level indexes this string, so 5 gives 'W', 6 gives 'E' and 8 gives '?'.
                char levelChar = "01VDIWEA?".charAt(level);
                String str3 = LogFormat.VERSION;
                // Unlike the logcat copy, the recorded parts go through FileStore.sanitize before
                // being joined.
                String buildMessage = buildMessage(str, FileStore.sanitize(obj), FileStore.sanitize(obj2), FileStore.sanitize(serializable));
                // The record is "3", the level character, the process marker, the version, a
                // colon, then the message; a primary-process warning reads "3WC" + version + ":" +
                // message.
                StringBuilder sb2 = new StringBuilder(String.valueOf(str3).length() + 4 + String.valueOf(buildMessage).length());
                sb2.append("3");
                sb2.append(levelChar);
                sb2.append(processMarker);
                sb2.append(str3);
                sb2.append(":");
                sb2.append(buildMessage);
                String sb3 = sb2.toString();
                // Records over 1024 characters are cut to their first 1024.
                if (sb3.length() > 1024) {
                    sb3 = sb3.substring(0, 1024);
                }
                Storage storage = ((AnalyticsContext) fileStore.target).sessionStore;
                // The record is dropped when there is no session store or it is not enabled.
                if (storage == null || !storage.enabled) {
                    storage = null;
                }
                if (storage != null) {
                    storage.queue.enqueue(sb3);
                }
            }
            return;
        }
        String str4 = (String) LogConfig.LOG_TAG.value;
        if (Log.isLoggable(str4, level)) {
            Log.println(level, str4, buildMessage(str, obj, obj2, serializable));
        }
    }
}
