/*
 * Connects the app to its remote server in two ways: form-encoded HTTP POSTs built by encodeForm
 * and sent by post, and FTP sessions through Apache Commons Net that download, upload and date
 * data files. Endpoint addresses come from AppUtils.getUrl by key, and FTP settings come from the
 * SERVER_* preferences. Several request methods run their work in an AsyncTask and block on get
 * for up to five seconds, and most of those turn failures into false or a localized error string.
 * getDataDir names the local folder that downloads fill, uploads read and getLocalDate checks,
 * while checkDataAge compares getLocalDate with getRemoteDate.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import res.StringIds;

import util.TextUtils;
import util.AppUtils;
import util.ValueFormatter;

import prefs.PrefKeys;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import update.VersionChecker;

public class ServerHelper {
    /**
     * Shared by the FTP methods for progress and failure messages; the HTTP methods print stack
     * traces or use Log instead.
     */
    public static final Logger logger = Logger.getLogger(ServerHelper.class.getName());
    /**
     * Supplies preferences, endpoint addresses through AppUtils.getUrl, localized strings, the
     * connectivity check and the external files folder, so every instance method depends on it.
     */
    protected final Context context;

    public ServerHelper(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread; several methods below move
     * it into an AsyncTask. When AppUtils.isOnline reports no connection it throws an IOException
     * with no message before any socket is opened. A non-200 status gives an empty string rather
     * than an exception, so callers cannot tell it apart from an empty body.
     */
    protected static String post(Map<String, Object> params, String url, Context context) throws IOException {
        if (!AppUtils.isOnline(context)) {
            throw new IOException();
        }
        URL serverAddress = new URL(url);
        HttpURLConnection c = (HttpURLConnection) serverAddress.openConnection();
        c.setRequestProperty("User-Agent", "");
        c.setRequestMethod("POST");
        c.setDoInput(true);
        c.setDoOutput(true);
        // This 60 second limit covers only establishing the connection, not reading the reply.
        c.setConnectTimeout(60000);

        // Getting the output stream opens the connection, and the whole body is sent before the
        // status is read; the later connect call has no further effect once the connection is
        // open.
        OutputStream os = c.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(encodeForm(params));

        writer.flush();
        writer.close();
        os.close();
        //Connect
        c.connect();
        //Get Response
        int responseCode = c.getResponseCode();
        // Lines are rejoined with "\n", which also turns "\r\n" endings into "\n": for a body
        // "a\r\nb" the loop builds "a\nb\n", and the trim below leaves "a\nb".
        StringBuilder answer = new StringBuilder();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                answer.append(inputLine + "\n");
            }
        }
        if (answer.length() > 0) {
            //remove last \n
            answer.delete(answer.length() - 1, answer.length());
        }
        return stripBom(answer.toString());
    }

    /**
     * Joins entries with "&" in the map's iteration order, which for the HashMaps used here is not
     * fixed, so the server must not rely on field order. Keys and values are URL-encoded as UTF-8,
     * and an empty map yields an empty string.
     */
    protected static String encodeForm(Map<String, Object> parmsMap) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> param : parmsMap.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            if (param.getValue() instanceof String) {
                result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
            } else if (param.getValue() instanceof String[]) {
                String[] strings = (String[]) param.getValue();
                for (int i = 0; i < strings.length; i++) {
                    result.append(URLEncoder.encode(param.getKey() + "[" + i + "]", "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(strings[i] == null ? "" : strings[i], "UTF-8"));
                    result.append("&");
                }
                if (strings.length > 0) {
                    //remove last &
                    result = result.delete(result.length() - 1, result.length());
                }
            } else {
                // Any other type is sent through toString, so Integer 5 becomes "5" and Boolean
                // true becomes "true"; a null value gives "key=" with nothing after it.
                result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                result.append("=");
                if (param.getValue() != null) {
                    result.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
                }else {
                    result.append(URLEncoder.encode("", "UTF-8"));
                }
            }

        }
        return result.toString();
    }

    /**
     * Removes a single leading U+FEFF byte order mark, which would otherwise sit in front of the
     * JSON text that fetchStatus parses from the reply.
     */
    protected static String stripBom(String s) {
        if (s.startsWith("\ufeff")) {
            s = s.substring(1);
        }
        return s;
    }


    /**
     * Sends the same request and has the same preference side effects as isActive; only the
     * endpoint key URL_CAN_UPDATE differs.
     */
    public Boolean canUpdate() {
        String url = AppUtils.getUrl("URL_CAN_UPDATE", context);
        return fetchStatus(url);
    }

    /**
     * Runs on the caller's thread and hands the whole check to VersionChecker; showUpToDateMessage
     * is passed through unchanged.
     */
    public void checkVersion(final FragmentActivity activity, final Boolean showUpToDateMessage, String appVersion) {
        String url = AppUtils.getUrl("URL_CHECK_VERSION", context);
        VersionChecker.check(activity, url, true, showUpToDateMessage, appVersion);
    }

    /**
     * Shared by canUpdate and isActive. Sends the device identity and, when "result" is true,
     * stores the server's bssids, evrovan and demo settings before returning. Any failure, a
     * timeout included, returns false.
     */
    public Boolean fetchStatus(final String url) {
        try {
            // get blocks the caller for at most five seconds while doInBackground runs on a worker
            // thread. A timeout does not cancel the task, so a late reply can still update the
            // preferences after false has been returned.
            return new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        Map<String, Object> parms = new HashMap<String, Object>();
                        // A missing username preference is sent as an empty value by encodeForm.
                        parms.put("username", AppUtils.getPref(context, PrefKeys.USERNAME, String.class));
                        parms.put("imei", AppUtils.getImei(context));
                        parms.put("appVer", AppUtils.getAppVersion(context));
                        parms.put("deviceName", AppUtils.getDeviceName());
                        String answer = post(parms, url, context);
                        JSONObject result = new JSONObject(answer);
                        // getBoolean throws when "result" is absent or is not a boolean, and the
                        // catch below turns that into false.
                        boolean success = result.getBoolean("result");
                        // The preferences are written in this order. A bad "evrovan" or "demo"
                        // value throws into the catch below, so the status becomes false even
                        // though the earlier preferences were already stored.
                        if (success) {
                            storeBssids(result);
                            applyEvroVan(result, context);
                            applyDemo(result, context);
                        }
                        return success;
                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                    }
                    return false;
                }

                // Replaces TRUSTED_BSSIDS as a whole. A missing, non-array or empty "bssids" entry
                // stores an empty set, so earlier trusted entries are cleared, and duplicate
                // entries collapse in the HashSet.
                private void storeBssids(JSONObject result) {
                    try {
                        JSONArray bssids = result.getJSONArray("bssids");
                        boolean hasBssids = bssids != null && bssids.length() > 0;
                        if(hasBssids){
                            Set<String> list = new HashSet<String>();
                            for(int i = 0; i < bssids.length(); i++){
                                // A non-string element raises ClassCastException rather than
                                // JSONException, so it escapes this method's catch and makes the
                                // whole status false.
                                list.add((String) bssids.get(i));
                            }
                            AppUtils.setPref(context, PrefKeys.TRUSTED_BSSIDS, list);
                        }else {
                            AppUtils.setPref(context, PrefKeys.TRUSTED_BSSIDS, new HashSet<String>());
                        }
                    } catch (JSONException ignored) {
                        AppUtils.setPref(context, PrefKeys.TRUSTED_BSSIDS, new HashSet<String>());
                    }
                }

                // An absent key leaves GENERAL_SCAN unchanged. getInt accepts numbers and numeric
                // strings, so 1 or "1" stores true while 0 or 2 stores false; a JSON null or
                // non-numeric text throws JSONException to the caller.
                private void applyEvroVan(JSONObject result, Context context) throws JSONException {
                    if (result.has("evrovan") && result.get("evrovan") != null) {
                        Integer evrovan = result.getInt("evrovan");
                        if (evrovan != null) {
                            AppUtils.setPref(context, PrefKeys.GENERAL_SCAN, evrovan == 1);
                        }
                    }
                }

                // Same rules as applyEvroVan, for the "demo" key.
                private void applyDemo(JSONObject result, Context context) throws JSONException {
                    if (result.has("demo") && result.get("demo") != null) {
                        Integer demo = result.getInt("demo");
                        if (demo != null) {
                            AppUtils.setPref(context, PrefKeys.DEMO_MODE, demo == 1);
                        }
                    }
                }
            }.execute().get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a localized warning or null, and unlike the other wrappers lets timeout,
     * interruption and execution exceptions reach the caller. With no remote date the result is
     * NO_REMOTE_DATA. With a local time of 10:00 and a remote time of 09:00 on the same day and
     * DATE_CHECK_ENABLED false, the local date is not before the remote one, so OUTDATED_DATA is
     * returned; with the check enabled, the result is null.
     */
    public String checkDataAge(String url) throws InterruptedException, ExecutionException, TimeoutException {
        return new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Both dates are read inside the task because getRemoteDate opens FTP or HTTP
                // connections.
                LocalDateTime remoteDate = getRemoteDate();
                LocalDateTime localDate = getLocalDate();
                if (remoteDate == null) {
                    return context.getString(StringIds.NO_REMOTE_DATA);
                } else if (localDate != null && !localDate.isBefore(remoteDate) && !AppUtils.getPref(context, PrefKeys.DATE_CHECK_ENABLED, Boolean.class)) {
                    return context.getString(StringIds.OUTDATED_DATA);
                }
                return null;
            }
        }.execute().get(5, TimeUnit.SECONDS);
    }

    /**
     * Returns the server's reply body as is, NETWORK_ERROR when post throws an IOException
     * (offline included), and ERROR_GENERIC on a timeout or any other failure, so callers must
     * compare the text against these strings. The password field is left out when empty and
     * otherwise carries the value from AppUtils.encryptPassword.
     */
    public String checkPassword(final String username, final String password) {
        try {
            return new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    Map<String, Object> parms = new HashMap<String, Object>();
                    parms.put("username", username);
                    if (!TextUtils.isNullOrEmpty(password)) {
                        parms.put("password", AppUtils.encryptPassword(password));
                    }
                    try {
                        return post(parms, AppUtils.getUrl("URL_CHECK_PASSWORD", context), context);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return context.getString(StringIds.NETWORK_ERROR);
                    }
                }
            }.execute().get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(StringIds.ERROR_GENERIC);
        }
    }

    /**
     * Unlike the other request methods it calls post directly, with no AsyncTask or timeout, so it
     * has to run off the main thread; on the main thread, Android's NetworkOnMainThreadException
     * would land in the outer catch and give ERROR_GENERIC.
     */
    public String deleteRemoteFile(final String username, final String prefix, final String postfix) {
        try {
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("username", username);
            parms.put("prefix", prefix);
            parms.put("postfix", postfix);
            try {
                return post(parms, AppUtils.getUrl("URL_DELETE_UNNECESSARY_FILE", context), context);
            } catch (IOException e) {
                e.printStackTrace();
                return context.getString(StringIds.NETWORK_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(StringIds.ERROR_GENERIC);
        }
    }


    /**
     * Downloads downloadTag into the local file whose name AppUtils.getUrl returns for
     * "nazwaPlikuMagazynu".
     */
    public Boolean downloadDefaultFile(String downloadTag) throws IOException {
        return downloadFile("nazwaPlikuMagazynu", downloadTag);
    }

    /**
     * fileName is a key that AppUtils.getUrl resolves to the local name inside getDataDir, and
     * downloadTag is the remote name. Returns the result of retrieveFile: local write failures are
     * logged and give false, while connection errors are logged and rethrown as IOException.
     */
    public Boolean downloadFile(String fileName, String downloadTag) throws IOException {
        String host = AppUtils.getPref(context, PrefKeys.SERVER_URL, String.class);
        String login = AppUtils.getPref(context, PrefKeys.SERVER_NAME, String.class);
        String password = AppUtils.getPref(context, PrefKeys.SERVER_KEY, String.class);
        String path = AppUtils.getPref(context, PrefKeys.SERVER_PATH, String.class);
        Integer port = AppUtils.getPref(context, PrefKeys.SERVER_PORT, Integer.class);
        Boolean result = false;
        FTPClient client = null;
        BufferedOutputStream outputStream = null;
        try {
            client = new FTPClient();
            // A null port preference makes the client use the library's default FTP port.
            if (port != null) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }
            logger.info("Connected. Reply: " + client.getReplyString());

            client.setDefaultTimeout(60000);
            // A data transfer that stalls for 60 seconds fails with an exception instead of
            // hanging.
            client.setDataTimeout(60000);

            client.login(login, password);
            logger.info("Logged in");

            client.setFileType(FTP.BINARY_FILE_TYPE);
            logger.info("Downloading");
            // Passive mode makes the device open the data connection itself, which works through
            // the NAT and firewalls common on mobile networks.
            client.enterLocalPassiveMode();

            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(getDataDir() + AppUtils.getUrl(fileName, context)));
                // The path is joined without a separator, so SERVER_PATH must end with "/" when it
                // names a folder. For example, "/in/" and "stock.txt" give "/in/stock.txt", while
                // "/in" would give "/instock.txt".
                result = client.retrieveFile((path != null ? path : "") + downloadTag, outputStream);
            } catch (Exception ex) {
                AppUtils.logError(ex);
                ex.printStackTrace();
            } finally {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                // A failed transfer leaves no empty file for the import or the local date to find.
                if (!result) {
                    new File(getDataDir() + AppUtils.getUrl(fileName, context)).delete();
                }
            }
        } catch (IOException ex) {
            AppUtils.logError(ex);
            logger.info("Download filed");
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs after both success and failure, so the control connection is closed before the
            // result or exception leaves the method.
            if (client != null) {
                client.logout();
                client.disconnect();
            }
        }
        return result;
    }

    /**
     * Probes pathHttpCrypted with a HEAD request and, if it does not answer 200, downloads from
     * pathHttp instead; both address patterns are formatted with the USERNAME preference. The
     * chosen source decides the local name: the first is saved under the
     * "nazwaPlikuMagazynuDecrypted" name, the fallback under "nazwaPlikuMagazynu". It returns true
     * or throws, since any failure is logged and rethrown.
     */
    public Boolean downloadCryptedFile() throws IOException {
        Boolean result = false;
        InputStream stream = null;
        FileOutputStream fos = null;
        DataInputStream dis = null;
        try {
            boolean successful = true;
            URL url = new URL(String.format(AppUtils.getUrl("pathHttpCrypted", context), AppUtils.getPref(context, PrefKeys.USERNAME, String.class)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            // setFollowRedirects is static, so turning redirects off here applies to every
            // HttpURLConnection the process creates afterwards, not only this probe.
            HttpURLConnection.setFollowRedirects(false);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                url = new URL(String.format(AppUtils.getUrl("pathHttp", context), AppUtils.getPref(context, PrefKeys.USERNAME, String.class)));
                successful = false;
            }

            // openStream starts a separate GET request; the HEAD connection only served to choose
            // the address.
            stream = url.openStream();
            dis = new DataInputStream(stream);
            File file;
            if (successful) {
                file = new File(getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuDecrypted", context));
            } else {
                file = new File(getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynu", context));
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            byte[] buffer = new byte[1024];
            int length;
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until the stream reports end of data; result turns true
            // only after the whole body is written.
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            result = true;
        } catch (Exception ex) {
            Log.d("FtpHelper", "Download filed");
            throw ex;
        } finally {
            // Close failures are logged and swallowed so they never replace the download's own
            // outcome.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (dis != null) {
                    dis.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                Log.d("FtpHelper", "Stream cannot be closed");
                ignored.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The trailing slash lets callers append a file name directly, as in getDataDir() + name. Each
     * call also records the path through AppUtils.saveDataDir.
     */
    public final String getDataDir() {
        String dataDir = context.getExternalFilesDir(null) + "/CalbeMex/";
        // A fresh install has no such folder until something creates it.
        AppUtils.saveDataDir(dataDir);
        return dataDir;
    }


    /**
     * Asks the FTP server for the modification time of SERVER_PATH + fileName, joined without a
     * separator as in downloadFile. Returns null when connecting fails or the server gives no
     * time; otherwise the reply is parsed by ValueFormatter.parseLocalDateTime.
     */
    public LocalDateTime fetchRemoteDate(String fileName) {
        String host = AppUtils.getPref(context, PrefKeys.SERVER_URL, String.class);
        String login = AppUtils.getPref(context, PrefKeys.SERVER_NAME, String.class);
        String password = AppUtils.getPref(context, PrefKeys.SERVER_KEY, String.class);
        String path = AppUtils.getPref(context, PrefKeys.SERVER_PATH, String.class);
        Integer port = AppUtils.getPref(context, PrefKeys.SERVER_PORT, Integer.class);
        FTPClient client = null;
        String result = null;
        try {
            client = new FTPClient();
            if (port != null) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }
            logger.info("Connected. Reply: " + client.getReplyString());
            client.login(login, password);
            logger.info("Logged in");
            client.setFileType(FTP.BINARY_FILE_TYPE);
            logger.info("Downloading");
            client.enterLocalPassiveMode();
            result = client.getModificationTime((path != null ? path : "") + fileName);

        } catch (IOException ex) {
            logger.info("Check date failed!");
        } finally {
            // Errors from logout or disconnect are dropped so they do not hide a date that was
            // already read.
            try {
                if (client != null) {
                    client.logout();
                    client.disconnect();
                }
            } catch (IOException ignored) {
            }
        }
        if (TextUtils.isNullOrEmpty(result)) {
            return null;
        } else {
            //return date
            return ValueFormatter.parseLocalDateTime(result);
        }

    }

    /**
     * The local file's modification time wins; LAST_LOOKUP_DATE is used only when the file is
     * absent. A string not matching the pattern makes Joda throw IllegalArgumentException.
     */
    public LocalDateTime getLocalDate() {
        LocalDateTime localDate;
        File localFile = new File(getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynu", context));
        if (localFile.exists()) {
            // lastModified is in milliseconds since the epoch and is converted to a LocalDateTime
            // in the device's default time zone.
            long modified = localFile.lastModified();
            localDate = new LocalDateTime(modified);
        } else {
            localDate = null;
            String lastDate = AppUtils.getPref(context, PrefKeys.LAST_LOOKUP_DATE, String.class);
            if (lastDate != null) {
                localDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.ENGLISH).parseLocalDateTime(AppUtils.getPref(context, PrefKeys.LAST_LOOKUP_DATE, String.class));
            }
        }
        return localDate;
    }

    /**
     * With SERVER_ENABLED set, the date comes from FTP, trying "dane.mobic" first and "dane.txt"
     * only when the first yields null. Otherwise HTTP is used, with the same crypted-then-plain
     * order as downloadCryptedFile. Returns null on an IOException or when pathHttp is not
     * configured.
     */
    public LocalDateTime getRemoteDate() {
        Boolean useLocalData = AppUtils.getPref(context, PrefKeys.SERVER_ENABLED, Boolean.class);
        if (useLocalData) {
            LocalDateTime localDate = fetchRemoteDate("dane.mobic");
            if (localDate == null) {
                return fetchRemoteDate("dane.txt");
            }
            return localDate;
        }

        LocalDateTime remoteDate = null;
        try {
            URL url = new URL(String.format(AppUtils.getUrl("pathHttpCrypted", context), AppUtils.getPref(context, PrefKeys.USERNAME, String.class)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            HttpURLConnection.setFollowRedirects(false);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                if (AppUtils.getUrl("pathHttp", context) == null) {
                    return null;
                }
                url = new URL(String.format(AppUtils.getUrl("pathHttp", context), AppUtils.getPref(context, PrefKeys.USERNAME, String.class)));
                // The fallback connection is given no request method, so getLastModified below
                // sends a GET and reads its Last-Modified header.
                connection = (HttpURLConnection) url.openConnection();
            }
            // getLastModified returns 0 when the header is missing, which becomes the epoch in
            // local time rather than null, so checkDataAge still sees a remote date.
            long last_modified = connection.getLastModified();
            remoteDate = new LocalDateTime(last_modified);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return remoteDate;
    }

    /**
     * Uses the endpoint key URL_IS_ACTIVE; the request and its effects are those of fetchStatus.
     */
    public Boolean isActive() {
        String url = AppUtils.getUrl("URL_IS_ACTIVE", context);
        return fetchStatus(url);
    }

    /**
     * Sends the current Firebase token and the value from AppUtils.getImei, and ignores the reply
     * body, so any HTTP status that does not make post throw counts as success. Returns false only
     * when post throws, when the task takes more than five seconds, or when get fails in another
     * way. A null token is sent as an empty value.
     */
    public Boolean refreshToken() {
        Boolean success = true;
        try {
            success = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean success = true;
                    Map<String, Object> parms = new HashMap<String, Object>();
                    parms.put("token", FirebaseInstanceId.getInstance().getToken());
                    parms.put("imei", AppUtils.getImei(context));
                    try {
                        post(parms, AppUtils.getUrl("URL_REFRESH_TOKEN", context), context);
                    } catch (IOException e) {
                        success = false;
                    }
                    return success;
                }
            }.execute().get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }


    /**
     * Has the same error strings and password handling as checkPassword, and adds the Firebase
     * token, the AppUtils.getImei value and the device name to the request.
     */
    public String register(final String username, final String password) {
        try {
            return new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    Map<String, Object> parms = new HashMap<String, Object>();
                    parms.put("username", username);
                    if (!TextUtils.isNullOrEmpty(password)) {
                        parms.put("password", AppUtils.encryptPassword(password));
                    }
                    parms.put("token", FirebaseInstanceId.getInstance().getToken());
                    parms.put("imei", AppUtils.getImei(context));
                    parms.put("deviceName", AppUtils.getDeviceName());
                    try {
                        return post(parms, AppUtils.getUrl("URL_REGISTER", context), context);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return context.getString(StringIds.NETWORK_ERROR);
                    }
                }
            }.execute().get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(StringIds.ERROR_GENERIC);
        }
    }

    /**
     * Blocks the caller's thread and lets IOException escape, including the one post throws when
     * offline. The message and the AppUtils.getLogcat output travel in one "msg" field, separated
     * by a newline, and the reply is discarded.
     */
    public void sendLogcat(String message) throws IOException {
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("msg", message + "\n" + AppUtils.getLogcat());
        parms.put("username", AppUtils.getPref(context, PrefKeys.USERNAME, String.class));
        post(parms, AppUtils.getUrl("URL_SEND_LOGCAT", context), context);
    }


    /**
     * Returns true only when connect and login succeed and, for a non-empty path, the directory
     * change succeeds too; any exception, such as one for an unknown host, gives false. Because it
     * uses its arguments rather than the saved preferences, it can check values that are not yet
     * stored.
     */
    public Boolean testFtpConnection(String host, String login, String password, Integer port, String path) {
        Boolean success = true;
        try {
            FTPClient client = new FTPClient();
            if (port != null) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }
            success = client.login(login, password);
            if (!TextUtils.isNullOrEmpty(path)) {
                // the directory change is attempted even when the login failed
                boolean changed = client.changeWorkingDirectory(path);
                success = success && changed;
            }
            client.logout();
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Passing the single path as the varargs argument builds a one-element array even when
     * SERVER_PATH is null; uploadFiles then treats that null as an empty prefix and uploads into
     * the login folder.
     */
    public void uploadData(String uploadTag) throws IOException {
        String host = AppUtils.getPref(context, PrefKeys.SERVER_URL, String.class);
        String login = AppUtils.getPref(context, PrefKeys.SERVER_NAME, String.class);
        String password = AppUtils.getPref(context, PrefKeys.SERVER_KEY, String.class);
        String path = AppUtils.getPref(context, PrefKeys.SERVER_PATH, String.class);
        Integer port = AppUtils.getPref(context, PrefKeys.SERVER_PORT, Integer.class);
        uploadFiles(host, login, password, port, uploadTag, path);
    }

    /**
     * Uploads the same local file, getDataDir() + uploadTag, once for each entry in path, under
     * the remote name entry + uploadTag. A failed login and a storeFile that returns false both
     * throw IOException, which is logged and rethrown.
     */
    public void uploadFiles(String host, String login, String password, Integer port, String uploadTag, String... path) throws IOException {
        FTPClient client;
        FileInputStream inputStream = null;
        File localFile = null;
        try {
            client = new FTPClient();
            // The control encoding is set before connect so that it applies to the session,
            // letting file names with non-ASCII characters go out as UTF-8.
            client.setControlEncoding("UTF-8");
            if (port != null) {
                client.connect(host, port);
            } else {
                client.connect(host);
            }
            if (!client.login(login, password)) {
                throw new IOException("Błąd logowania");
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);

            String spath = getDataDir() + uploadTag;
            // The file is reopened for each target because storeFile reads the stream to its end.
            // With an empty path array nothing is uploaded and localFile stays null, so the file
            // is kept.
            for (String fpath : path) {
                localFile = new File(spath);
                inputStream = new FileInputStream(localFile);
                if (!client.storeFile((TextUtils.isNullOrEmpty(fpath) ? "" : fpath) + uploadTag, inputStream)) {
                    throw new IOException("Podana ścieżka do pliku nie istnieje!");
                }
                inputStream.close();
            }

            client.logout();
            client.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // The local file is deleted whether or not every upload succeeded; the caller writes
            // it again from the database on the next export.
            if (localFile != null && localFile.exists()) {
                localFile.delete();
            }
            // When storeFile fails, that iteration's stream is still open and is closed here.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
