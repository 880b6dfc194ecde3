/*
 * Foreground service that downloads the product lookup file, imports it into the goods table and
 * reports progress in notification 1. onStartCommand builds the notification, enters the
 * foreground and calls startLoad. startLoad checks for a username and calls startLoading, which
 * cancels any running LookupTask and queues a new one on the shared single-thread executor.
 * LookupTask.run downloads the file, decrypts it when needed, counts its lines and upserts each
 * parsed Product in one transaction. On success it writes the date, source and record count to
 * preferences and deletes the downloaded files. Every run ends by broadcasting REQUEST_PROCESSED.
 */
package com.calbemex.controller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import app.dao.DatabaseManager;
import app.dao.GoodsDao;
import app.export.DocumentExporter;
import app.model.CsvProductParser;
import app.model.Product;
import prefs.PrefKeys;
import app.remote.ServerHelper;
import app.task.ProgressTask;

import com.calbemex.activity.R;
import com.calbemex.activity.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import util.AppUtils;
import util.FileCipher;

public class DownloadLookupService extends Service {

    /**
     * The service itself. LookupTask uses it for system services, strings and preferences.
     */
    Context context = this;
    /**
     * Assigned in onStartCommand before startLoad runs, and updated by LookupTask.run for progress
     * and the final notice.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Supplies the data directory that holds the downloaded and decrypted files.
     */
    public ServerHelper storage;
    /**
     * Shared across instances; set by startLoading and cleared in the finally block of every run
     * that was not cancelled.
     */
    public static Boolean loading = Boolean.FALSE;
    public static ExecutorService executor;
    ProgressTask dataSource;

    /**
     * The task most recently submitted by startLoading, which cancels it before replacing it.
     */
    LookupTask lookupTask;

    public DownloadLookupService() {
        // A single thread runs loads one at a time, so a new task waits until the previous one has
        // returned. The previous instance's executor finishes its queued loads and ends.
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
        this.storage = new ServerHelper(this.context);
    }

    /**
     * One download-and-import run. Its counters live in the instance, so a replacement task starts
     * again from zero.
     */
    public class LookupTask implements Runnable {
        /**
         * Starts as the file's line count, loses one for each line the parser rejects, and is
         * stored as POSITION_COUNT on success.
         */
        private int recordCount = 0;
        private int progress = 0;
        /**
         * Set by startLoading's thread and read on the executor thread, so it is atomic.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        private final DocumentExporter storageChecker;
        private final PowerManager powerManager;
        private final PowerManager.WakeLock wakeLock;
        private String currentLine;

        /**
         * The partial wake lock keeps the CPU running with the screen off. run acquires it, and it
         * is released either in showLoadFailure or at the end of run.
         */
        @SuppressLint("InvalidWakeLockTag")
        public LookupTask() {
            // Channel id "mobic" must match the builder in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = getString(R.string.channel_name);
                NotificationChannel notificationChannel = new NotificationChannel("mobic", name, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            storageChecker = new DocumentExporter(context);
            powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadLookupController");
        }

        /**
         * Removes all three copies of the lookup file. It is called only after a successful,
         * uncancelled import.
         */
        private void deleteStoredFiles(Context context) {
            new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuEncrypted", context)).delete();
            new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuDecrypted", context)).delete();
            new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynu", context)).delete();
        }

        /**
         * Used by the import's catch blocks. It leaves the foreground, posts the failure notice,
         * releases the wake lock and, unless the task was cancelled, stops the service. run still
         * checks isHeld before releasing the lock again.
         */
        private void showLoadFailure(NotificationCompat.Builder builder) {
            DownloadLookupService.this.stopForeground(true);
            builder.setContentTitle(context.getString(R.string.notification_loading_lookup_failed_title))
                    .setProgress(0, 0, false)
                    .setContentText(context.getString(R.string.notification_loading_lookup_failed_text));
            notificationManager.notify(1, builder.build());
            wakeLock.release();
            if (!cancelled.get()) {
                DownloadLookupService.this.stopSelf();
            }
        }

        /**
         * Only sets the flag. The import loop checks it before each line, so the current line is
         * finished first.
         */
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            Boolean error = Boolean.FALSE;
            // Where the imported file came from, shown on the settings screen's status row.
            String lookupFile = null;
            wakeLock.acquire();
            // Uses the same id as the foreground notification, so this updates it rather than
            // adding a second one.
            notificationManager.notify(1, notificationBuilder.build());
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WithoutTransition", Boolean.TRUE);
            // Tapping the notice reopens SettingsActivity and clears the activities above it.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing request-0 intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            try {
                Boolean storeCheck;
                if (AppUtils.getPref(context, PrefKeys.SERVER_ENABLED, Boolean.class)) {
                    lookupFile = "dane.mobic";
                    storeCheck = storageChecker.downloadFile("nazwaPlikuMagazynuDecrypted", lookupFile);
                    if (!storeCheck) {
                        lookupFile = "dane.txt";
                        storeCheck = storageChecker.downloadFile("nazwaPlikuMagazynu", lookupFile);
                    }
                    String path = AppUtils.getPref(context, PrefKeys.SERVER_PATH, String.class);
                    lookupFile = "ftp://" + AppUtils.getPref(context, PrefKeys.SERVER_URL, String.class) + "/" + (path != null ? path : "") + lookupFile;
                } else {
                    // Without a server, the source shown is a format string, chosen by whether the
                    // decrypted-name file exists, filled with the username.
                    storeCheck = storageChecker.downloadCryptedFile();
                    lookupFile = String.format(AppUtils.getUrl(new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuDecrypted", context)).exists() ? "pathHttpCrypted" : "pathHttp", context),
                            AppUtils.getPref(context, PrefKeys.USERNAME, String.class));
                }
                if (storeCheck) {
                    CsvProductParser parser = new CsvProductParser(getApplicationContext());
                    File file = null;
                    // The decrypted-name file is taken as the sign of an encrypted lookup:
                    // decryptStorage runs and LOOKUP_ENCRYPTED is set.
                    if (new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuDecrypted", context)).exists()) {
                        file = decryptStorage(context);
                        AppUtils.setPref(context, PrefKeys.LOOKUP_ENCRYPTED, true);
                    } else {
                        file = new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynu", context));
                    }
                    // Records are decoded as Windows-1250. The line counter below uses FileReader,
                    // which only needs to find the line breaks.
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "Windows-1250");
                    GoodsDao dao = new GoodsDao(context);
                    // Paired with deleteUnused after the loop. Both act on the whole goods table.
                    dao.markAllUnused();
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    // A first pass counts the lines so that the percentage steps are known before
                    // any record is stored.
                    BufferedReader lineCounter = new BufferedReader(new FileReader(file));
                    while ((lineCounter.readLine()) != null) {
                        recordCount++;
                    }
                    lineCounter.close();
                    // progress advances by one percent every recordStep stored records
                    int recordStep = recordCount / 100;
                    try {
                        notificationBuilder.setContentText("0" + "%");
                        notificationBuilder.setProgress(100,progress,false);
                        // Opening and closing the database are guarded by the shared
                        // DatabaseManager lock. The transaction runs between them.
                        synchronized (DatabaseManager.lock) {
                            dao.open();
                        }
                        dao.beginTransaction();
                        int i = 1;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            if (cancelled.get())
                                break;
                            // An empty line ends the import, and no later lines are read.
                            if (currentLine.isEmpty())
                                break;
                            Product product = parser.parseLine(currentLine);
                            if (product == null) {
                                // The rejected line is also removed from the count that the
                                // success notice and POSITION_COUNT report.
                                recordCount--;
                                continue;
                            }
                            dao.upsert(product);
                            i++;
                            if (i > recordStep && progress < 100) {
                                progress = ++progress;
                                notificationBuilder.setProgress(100, progress, false);
                                notificationBuilder.setContentText(progress + "%");
                                // Re-entering the foreground with the same id refreshes the
                                // progress notification.
                                startForeground(1, notificationBuilder.build());
                                i = 1;
                            }
                        }
                        // A cancelled run keeps the rows not yet reached, yet still marks the
                        // transaction successful for the records it did store.
                        if (!cancelled.get())
                            dao.deleteUnused();
                        dao.setTransactionSuccessful();
                        DownloadLookupService.this.stopForeground(true);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        error = Boolean.TRUE;
                        showLoadFailure(notificationBuilder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = Boolean.TRUE;
                        showLoadFailure(notificationBuilder);
                        AppUtils.logError(e);

                    } finally {
                        // Runs on success and on failure: it ends the transaction, closes the
                        // database under the lock and closes the reader.
                        dao.endTransaction();
                        synchronized (DatabaseManager.lock) {
                            dao.close();
                        }
                        bufferedReader.close();
                    }
                } else {
                    // The download reported failure. The notice is posted here, and the error
                    // branch below leaves the foreground and posts it again.
                    notificationBuilder.setContentTitle(context.getString(R.string.notification_loading_lookup_failed_title))
                            .setProgress(0, 0, false)
                            .setContentText(context.getString(R.string.notification_loading_lookup_failed_text));
                    notificationManager.notify(1, notificationBuilder.build());
                    error = Boolean.TRUE;
                }
            } catch (Exception e) {
                // Catches failures from the download, decryption or opening the file. The error
                // branch below then posts the notice.
                e.printStackTrace();
                error = Boolean.TRUE;
            } finally {
                // A cancelled task leaves the flag to the replacement that startLoading queued.
                if (!cancelled.get()) loading = Boolean.FALSE;
            }
            // A cancelled task records and reports nothing: its replacement loads the file again.
            if (!error && !cancelled.get()) {
                // LAST_LOOKUP_DATE is taken from the remote file's date, not from the time of the
                // import.
                String datestamp = storageChecker.getRemoteDate().toString("yyyy-MM-dd HH:mm:ss");
                AppUtils.setPref(context, PrefKeys.LOOKUP_LOADING, false);
                AppUtils.setPref(context, PrefKeys.LAST_LOOKUP_DATE, datestamp);
                AppUtils.setPref(context, PrefKeys.LOOKUP_FILE, lookupFile);
                AppUtils.setPref(context, PrefKeys.LOOKUP_FILE_NAME, lookupFile.substring(lookupFile.lastIndexOf('/') + 1));
                AppUtils.setPref(context, PrefKeys.LOOKUP_NEW_FILE, false);
                AppUtils.setPref(context, PrefKeys.POSITION_COUNT, recordCount);
                deleteStoredFiles(context);
                notificationBuilder.setContentTitle(context.getString(R.string.notification_loading_lookup_title))
                        .setProgress(0, 0, false)
                        .setContentText(String.format(context.getString(R.string.notification_loading_lookup_text), recordCount));
                notificationManager.notify(1, notificationBuilder.build());
            } else if (error) {
                // Out of the foreground first, so the notice stays once the service stops.
                DownloadLookupService.this.stopForeground(true);
                notificationBuilder.setContentTitle(context.getString(R.string.notification_loading_lookup_failed_title))
                        .setProgress(0, 0, false)
                        .setContentText(context.getString(R.string.notification_loading_lookup_failed_text));
                notificationManager.notify(1, notificationBuilder.build());
            }
            // A cancelled task must not stop the service, because its replacement runs in the same
            // service.
            if (!cancelled.get()) DownloadLookupService.this.stopSelf();
            // showLoadFailure may already have released the wake lock
            if (wakeLock.isHeld()) wakeLock.release();
            // Sent for every outcome, including cancellation and failure.
            sendRequestProcessed();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Decrypts the downloaded file with a key built from the username. An IOException from this
     * step reaches the outer catch in run.
     */
    private File decryptStorage(Context context) throws IOException {
        FileCipher.decryptFile(
                storage.getDataDir() + AppUtils.getUrl("nazwaPlikuMagazynuEncrypted", context),
                storage.getDataDir() + AppUtils.getUrl("nazwaPlikuMagazynuDecrypted", context),
                FileCipher.buildKey(AppUtils.getPref(context, PrefKeys.USERNAME, String.class))
        );
        return new File(storage.getDataDir(), AppUtils.getUrl("nazwaPlikuMagazynuEncrypted", context));
    }

    /**
     * The flag and the LOOKUP_LOADING preference are set before the old task is cancelled. The new
     * task waits on the single thread until the old one returns, and the old one leaves the flag
     * alone once it is cancelled.
     */
    public void startLoading() {
        loading = true;
        AppUtils.setPref(context, PrefKeys.LOOKUP_LOADING, loading);
        if (lookupTask != null) lookupTask.cancel();
        lookupTask = new LookupTask();
        executor.submit(lookupTask);
    }

    /**
     * Without a stored username nothing is queued and an error is shown. Any exception raised
     * while queueing shows the download error instead.
     */
    public void startLoad() {
        if (AppUtils.getPref(context, PrefKeys.USERNAME, String.class) != null) {
            try {
                startLoading();
            } catch (Exception e) {
                e.printStackTrace();
                if (dataSource != null) dataSource.cancel(true);
                AppUtils.showError(context, context.getString(R.string.err_downloadLookup));
            }
        } else {
            AppUtils.showError(context, context.getString(R.string.err_noUsername));
        }
    }

    public void sendRequestProcessed() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // receive it.
        Intent intent = new Intent("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationBuilder = new NotificationCompat.Builder(context, "mobic")
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.notificaion_loadingLookup))
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = notificationBuilder.build();
        startForeground(1, notification);
        startLoad();
        return super.onStartCommand(intent, flags, startId);
    }
}
