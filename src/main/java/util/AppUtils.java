/*
 * Static helpers whose only shared state is the lazily loaded config. Preferences go through the
 * default SharedPreferences of the application context, getUrl reads the properties file once and
 * keeps it, and the message helpers move their UI work onto the main thread where they can. Other
 * helpers cover device and app facts, window and keyboard flags, hashing and log capture.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prefs.PrefKeys;

/**
 * Shared helpers: preferences (keys are {@link PrefKeys} pairs of stored name and default), the
 * app's config file (assets/config.properties), device facts, and messages to the user.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * Loaded on the first getUrl call and kept for the life of the process; getUrl's
     * synchronization guards it.
     */
    private static Properties config;

    private static SharedPreferences prefs(Context context) {
        // The application context keeps callers' activities out of the lookup, and every caller
        // shares the one default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Reads a preference, or the key's default when it was never stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPref(Context context, Pair<String, ?> key, Class<T> type) {
        SharedPreferences sp = prefs(context);
        // contains() tells a never-stored key apart from a stored value, so the default applies
        // only to the first.
        if (!sp.contains(key.first)) {
            return (T) key.second;
        }
        // getAll() gives the raw stored object whatever its type, so one call serves every kind of
        // value.
        Object value = sp.getAll().get(key.first);
        if (value instanceof Set && HashSet.class.equals(type)) {
            // Asking for HashSet yields a fresh copy, so the caller may change it without touching
            // the set the preferences hold.
            return (T) new HashSet<>((Set<String>) value);
        }
        // A stored value of another type than the one asked for makes cast throw
        // ClassCastException; asking Integer for a value stored as Long is such a case.
        return type.cast(value);
    }

    /**
     * Stores a preference; null removes it, so the key's default applies again.
     */
    @SuppressWarnings("unchecked")
    public static void setPref(Context context, Pair<String, ?> key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key.first);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key.first, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key.first, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.first, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key.first, (Set<String>) value);
        } else {
            // Other types, such as Float or Double, fall through to putString and read back as
            // String.
            editor.putString(key.first, value.toString());
        }
        // commit writes synchronously, so the value is on disk when this returns, and the calling
        // thread waits that long.
        editor.commit();
    }

    /**
     * Removes every stored preference, so each key is back at its default.
     */
    public static void clearLocalData(Context context) {
        // Clears every key in the default preferences file, not only the ones PrefKeys names.
        prefs(context).edit().clear().commit();
    }

    /**
     * A value of the app's config file: server addresses (URL_*, pathHttp, pathHttpCrypted) and
     * local file names (nazwaPlikuMagazynu*). Null when the key is absent.
     */
    public static synchronized String getUrl(String key, Context context) {
        // The first call loads the file; on a read error the empty Properties is still kept, so
        // every key returns null for the rest of the process.
        if (config == null) {
            Properties loaded = new Properties();
            try (InputStream in = context.getApplicationContext().getAssets().open("config.properties")) {
                loaded.load(in);
            } catch (IOException e) {
                logError(e);
            }
            config = loaded;
        }
        return config.getProperty(key);
    }

    /**
     * The context in the language chosen in the settings.
     */
    public static Context applyLanguage(Context context) {
        String language = getPref(context, PrefKeys.LANGUAGE, String.class);
        // The configuration is copied, so the given context keeps its locale and only the returned
        // context uses the chosen language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isUsernameMissing(Context context) {
        // An empty name counts as missing too.
        return TextUtils.isNullOrEmpty(getPref(context, PrefKeys.USERNAME, String.class));
    }

    public static boolean isCrashReportingEnabled(Context context) {
        return getPref(context, PrefKeys.CRASH_REPORTING, Boolean.class);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size class; both large and xlarge pass.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A short message at the bottom of the given view's screen; may be called from any thread.
     */
    public static void showMessage(final View view, final String message) {
        // post runs the Runnable on the view's UI thread, which is what lets any thread call this.
        view.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A dialog with a title and a message, on the UI thread of the given activity context.
     */
    public static void showMessage(final Context context, final String title, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        };
        // An activity context runs the dialog on its UI thread; any other context shows it at once
        // on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            show.run();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A long toast; used by services, which have no screen of their own.
     */
    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logError(Exception ex) {
        // Falls back to toString when the exception has no message, so the log line still names
        // the exception type.
        Log.e(TAG, ex.getMessage() == null ? ex.toString() : ex.getMessage(), ex);
    }

    public static void hideKeyboard(Window window) {
        View focus = window.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            // Hides the keyboard by the focused view's window token; with nothing focused this
            // step is skipped and only the mode below applies.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus again.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void showKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void showKeyboard(Window window, View field) {
        // Focus comes first, so the keyboard that the mode brings up types into this field.
        field.requestFocus();
        showKeyboard(window);
    }

    /**
     * Keeps the screen on while the window is shown.
     */
    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void resetWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void applyDialogStyle(Window window) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The first group of the pattern's first match in the text, or null.
     */
    public static String findFirstGroup(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // find stops at the first match, and the pattern needs at least one group or group(1)
        // throws; for example "id=42;" with "id=(\d+)" gives "42".
        return matcher.find() ? matcher.group(1) : null;
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a null id falls through, as a SecurityException does, to the
            // Android ID below.
            String id = tm == null ? null : tm.getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (SecurityException e) {
            // From Android 10 on, only the device's own apps may read the IMEI.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            // Null when the package cannot be found; VersionChecker then sends an empty appVer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The password as the server compares it: the hex SHA-256 of its UTF-8 bytes.
     */
    public static String encryptPassword(String password) {
        try {
            // Any failure here, a null password included, surfaces as IllegalStateException from
            // the catch below.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %064x pads it back to 64 digits when the
            // digest starts with zero bytes, which BigInteger would otherwise drop.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This app's log so far.
     */
    public static String getLogcat() {
        StringBuilder log = new StringBuilder();
        try {
            // -d makes logcat dump what is buffered and exit, so the read loop below reaches the
            // end of the stream.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read failure ends the capture and appends the exception's text after what was
            // already read.
            log.append(e);
        }
        return log.toString();
    }

    /**
     * Creates the folder the app keeps its data files in.
     */
    public static void saveDataDir(String dir) {
        // mkdirs also creates missing parent folders, and an existing folder is left as it is.
        new java.io.File(dir).mkdirs();
    }
}
