/*
 * Runs the check on an AsyncTask: the query, the comparison and the optional download happen on a
 * background thread, then onPostExecute picks one message or the installer on the UI thread. The
 * two task fields carry the result between those halves, and fetch serves both the JSON request
 * and the file download.
 */
package update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import res.StringIds;
import util.AppUtils;

/**
 * The app's update check. Asks the server (URL_CHECK_VERSION, query appVer = the installed
 * version) for the newest version; the reply is JSON {"versionCode": n, "versionName": "...",
 * "url": "..."}. When versionCode is above the installed one, the package at url is downloaded
 * and handed to the installer through the caller's FileProvider authority (with download false,
 * the user is only told of it). Otherwise the user hears the app is up to date if asked to.
 */
public class VersionChecker {

    public static void check(final FragmentActivity activity, final String url, final boolean download,
                             final Boolean showUpToDateMessage, final String authority) {
        new AsyncTask<Void, Void, Boolean>() {
            private String versionName;
            private File apk;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    String version = AppUtils.getAppVersion(activity);
                    // A missing version name is sent as an empty appVer; the value is URL-encoded,
                    // so for example "1.2 beta" goes out as appVer=1.2+beta.
                    JSONObject reply = new JSONObject(new String(fetch(url + "?appVer="
                            + URLEncoder.encode(version == null ? "" : version, "UTF-8"), null), "UTF-8"));
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // optInt gives 0 when versionCode is absent or not a number, so such a reply
                    // never counts as newer and ends as up to date.
                    if (reply.optInt("versionCode") > installed) {
                        versionName = reply.optString("versionName");
                        if (download) {
                            // The file name is always the same, so each download overwrites the
                            // previous package.
                            apk = new File(activity.getExternalFilesDir(null), "update.apk");
                            // Unlike optString above, getString throws when url is missing; the
                            // catch then turns that into the update_failed message.
                            fetch(reply.getString("url"), apk);
                        }
                    }
                    // True means the check ran, not that an update exists; versionName and apk
                    // tell the UI thread what was found.
                    return true;
                } catch (Exception e) {
                    AppUtils.logError(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                String title = activity.getString(StringIds.update_title);
                // The branches are ordered: a failure wins, then a downloaded package, then a
                // newer version seen with download off, and only then the up-to-date text.
                if (!ok) {
                    AppUtils.showMessage(activity, title, activity.getString(StringIds.update_failed));
                } else if (apk != null) {
                    // From Android N on, a file URI handed to another app throws
                    // FileUriExposedException, so the package goes through the caller's
                    // FileProvider authority, which must cover the external files folder or
                    // getUriForFile throws.
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(activity, authority, apk) : Uri.fromFile(apk);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI; NEW_TASK starts it
                    // as a task of its own.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(install);
                } else if (versionName != null) {
                    AppUtils.showMessage(activity, title, activity.getString(StringIds.update_available, versionName));
                } else if (Boolean.TRUE.equals(showUpToDateMessage)) {
                    AppUtils.showMessage(activity, title, activity.getString(StringIds.update_up_to_date));
                }
            }
        }.execute();
    }

    /**
     * GETs the address into the file, or returns the body when the file is null.
     */
    private static byte[] fetch(String address, File file) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(60000);
        // getResponseCode sends the request; any final status other than 200 becomes an
        // IOException naming the code and the address.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + c.getResponseCode() + " " + address);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With a file, the bytes go there and body stays empty, so the returned array is empty for
        // downloads.
        OutputStream out = file == null ? body : new FileOutputStream(file);
        InputStream in = c.getInputStream();
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            // Closing in finally also runs when reading fails, so the stream and connection are
            // released before the exception reaches doInBackground.
            in.close();
            out.close();
            c.disconnect();
        }
        return body.toByteArray();
    }
}
