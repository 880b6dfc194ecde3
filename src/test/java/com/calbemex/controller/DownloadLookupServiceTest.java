/*
 * Tests the product-file import run by DownloadLookupService, checking what lands in the product
 * table, the notification it posts and the preferences it writes. setUp makes AsyncTask work run
 * inline, starts the server and seeds one old product, so each test can see whether a successful
 * import replaced the whole table or a failed one left it alone. The tests cover an encrypted HTTP
 * file winning over a plain one, plain-file fallback over FTP, three failure paths and a cancelled
 * import. Two more drive the Tools screen of SettingsActivity: one to change parsing settings, one
 * to read the file status row.
 */
package com.calbemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.calbemex.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dao.GoodsDao;
import app.model.Product;
import app.remote.ServerHelper;
import app.settings.model.SettingType.SettingTypeCode;
import hosts.AppServer;
import prefs.PrefKeys;
import util.AppUtils;
import util.FileCipher;
import app.AppTest;

/**
 * The product-file import, started as DownloadLookupService directly (the Tools row stops at the
 * licence check), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DownloadLookupServiceTest extends AppTest {

    /**
     * Fields are separated by semicolons; the assertions show the barcode first, the symbol
     * second, the name third, the sell price sixth and the purchase gross eighth. With grosze
     * pricing on, 1999 becomes 19.99 and 250 becomes 2.5.
     */
    private static final String CHEESE = "5901234123457;S1;Żółty ser;;12;1999;1500;1800\n";
    private static final String MILK = "5900000000017;S2;Mleko;;3;299;200;250\n";

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so work queued that way is done before the
        // assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startServer();
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        // No test file contains this code, so after a successful import it must be gone, and after
        // a failure it must still be there.
        Product old = new Product("5900000000999");
        old.setName("Stary towar");
        store(old);
    }

    /**
     * Advances the paused main looper's clock by 20 ms, running the messages due in that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void useFtp(String password) {
        AppUtils.setPref(context, PrefKeys.SERVER_ENABLED, true);
        AppUtils.setPref(context, PrefKeys.SERVER_URL, "127.0.0.1");
        AppUtils.setPref(context, PrefKeys.SERVER_PORT, AppServer.FTP_PORT);
        AppUtils.setPref(context, PrefKeys.SERVER_NAME, AppServer.USER);
        AppUtils.setPref(context, PrefKeys.SERVER_KEY, password);
    }

    private String notification(String field) {
        // Both the success and the failure notifications are read from id 1, so each import
        // replaces the one before. String.valueOf turns a missing extra into "null" instead of
        // throwing.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return String.valueOf(shown.extras.getCharSequence(field));
    }

    private Product product(String code) {
        return new GoodsDao(context).findByCode(code);
    }

    @Test
    public void httpImportsTheEncryptedFileInGrosze() throws Exception {
        AppUtils.setPref(context, PrefKeys.PRICE_IN_GROSZE, true);
        // The encrypted file and a plain dane.txt are both served. Bread from the plain file must
        // not appear and the stored file name must be dane.mobic, which shows the encrypted file
        // is the one used.
        onHttpEncrypted(CHEESE + MILK);
        onHttp("dane.txt", "5900000000024;S3;Chleb;;1;350;300;320\n");
        runImport();

        Product cheese = product("5901234123457");
        assertEquals("Żółty ser", cheese.getName());
        // BigDecimal.equals also compares scale, so compareTo is used. With grosze pricing, 1999
        // gives 19.99.
        assertEquals(0, new BigDecimal("19.99").compareTo(cheese.getSellPrice()));
        assertEquals(0, new BigDecimal("2.5").compareTo(product("5900000000017").getPurchaseGross()));
        assertNull(product("5900000000024"));
        assertNull(product("5900000000999"));
        assertEquals("Pobrano plik towarów", notification(Notification.EXTRA_TITLE));
        assertEquals("Zapisano towarów: 2", notification(Notification.EXTRA_TEXT));
        assertEquals("dane.mobic", AppUtils.getPref(context, PrefKeys.LOOKUP_FILE_NAME, String.class));
        // The data directory must be empty once the import ends, so no downloaded file is left
        // behind.
        assertEquals(0, new File(new ServerHelper(context).getDataDir()).list().length);
    }

    @Test
    public void ftpFallsBackToThePlainFile() throws Exception {
        useFtp(AppServer.PASSWORD);
        // Only the plain file exists on FTP, written in Windows-1250, so this import has no
        // encrypted file to take.
        Files.write(new File(server.ftpHome(), "dane.txt").toPath(), MILK.getBytes("Windows-1250"));
        runImport();

        assertEquals("Mleko", product("5900000000017").getName());
        // The grosze preference is not set here, so 299 is stored as 299 and not as 2.99.
        assertEquals(0, new BigDecimal("299").compareTo(product("5900000000017").getSellPrice()));
        assertEquals("Zapisano towarów: 1", notification(Notification.EXTRA_TEXT));
        assertEquals("dane.txt", AppUtils.getPref(context, PrefKeys.LOOKUP_FILE_NAME, String.class));
    }

    @Test
    public void failedDownloadKeepsTheDateAndProducts() throws Exception {
        // Three failures run in turn: nothing served, a key that does not match, and a wrong FTP
        // password. After all three, this date, the old product and the LOOKUP_FILE preference
        // must be unchanged.
        AppUtils.setPref(context, PrefKeys.LAST_LOOKUP_DATE, "2020-01-02 10:00:00");
        runImport();
        assertEquals("Nie udało się pobrać pliku towarów", notification(Notification.EXTRA_TITLE));

        // A product file that the user's key does not decrypt.
        File plain = onHttp("plain.txt", MILK);
        // The file is encrypted with a key built from another name, so the user's key cannot
        // decrypt dane.mobic.
        FileCipher.encryptFile(new File(plain.getParentFile(), "dane.mobic").getPath(), plain.getPath(), FileCipher.buildKey("obcy"));
        runImport();
        assertEquals("Nie udało się pobrać pliku towarów", notification(Notification.EXTRA_TITLE));

        useFtp("zle");
        Files.write(new File(server.ftpHome(), "dane.txt").toPath(), MILK.getBytes("Windows-1250"));
        runImport();
        assertEquals("Nie udało się pobrać pliku towarów", notification(Notification.EXTRA_TITLE));
        // The stored date reads back as a LocalDateTime, and its toString gives the ISO form with
        // milliseconds.
        assertEquals("2020-01-02T10:00:00.000", new ServerHelper(context).getLocalDate().toString());
        assertEquals("Stary towar", product("5900000000999").getName());
        assertNull(AppUtils.getPref(context, PrefKeys.LOOKUP_FILE, String.class));
    }

    @Test
    public void aCancelledImportLeavesTheRecordToItsReplacement() throws Exception {
        onHttp("dane.txt", MILK);
        ServiceController<DownloadLookupService> service = Robolectric.buildService(DownloadLookupService.class).create();
        // The import waits in the queue until it has been cancelled.
        CountDownLatch cancelled = new CountDownLatch(1);
        // If the service's executor runs one task at a time, this task holds it until the latch
        // opens, so the import started next stays queued.
        DownloadLookupService.executor.submit(() -> { cancelled.await(); return null; });
        service.startCommand(0, 1);
        // The import is cancelled while it is still waiting behind the blocking task.
        service.get().lookupTask.cancel();
        cancelled.countDown();
        // awaitTermination returns true only once every submitted task, the cancelled import
        // included, has finished. The preference is checked only after that.
        DownloadLookupService.executor.shutdown();
        assertTrue(DownloadLookupService.executor.awaitTermination(30, TimeUnit.SECONDS));
        assertNull(AppUtils.getPref(context, PrefKeys.LOOKUP_FILE, String.class));
    }

    private SettingsActivity openTools(ActivityController<SettingsActivity> controller) {
        // setup() takes the activity through create, start and resume; idling lets the list post
        // its rows.
        SettingsActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    private static View row(SettingsActivity activity, SettingTypeCode code) {
        ListView list = activity.findViewById(R.id.listView);
        // Codes are 1-based list positions, and getChildAt indexes only the children on screen.
        // For example, a code of 5 with the first visible position at 0 gives child 4. The h3000dp
        // qualifier gives a tall screen, so every row is laid out as a child.
        return list.getChildAt(code.getCode() - 1 - list.getFirstVisiblePosition());
    }

    private static void touch(RecyclerView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down and event times are both now, with x fixed at 10. Idling after each
        // event lets the RecyclerView and ItemTouchHelper handle it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        idle();
    }

    @Test
    public void nextImportFollowsTheProductFileSettings() throws Exception {
        SettingsActivity activity = openTools(Robolectric.buildActivity(SettingsActivity.class));
        ListView list = activity.findViewById(R.id.listView);
        // A row's adapter position is its code minus one, the same offset row() uses.
        int position = SettingTypeCode.LOOKUP_CONFIG.getCode() - 1;
        list.performItemClick(row(activity, SettingTypeCode.LOOKUP_CONFIG), position, position);
        idle();
        Dialog config = ShadowDialog.getLatestDialog();
        ((EditText) config.findViewById(R.id.etSeparator)).setText(",");
        ((CheckBox) config.findViewById(R.id.cbCurrencyType)).setChecked(true);
        // Drag SYMBOL below NAZWA, then switch STAN_MAGAZYNU off.
        RecyclerView columns = config.findViewById(R.id.listView);
        // Putting the finger down on row 1 before startDrag gives ItemTouchHelper a pointer to
        // follow. The moves and the release 15 px inside row 2 drop the dragged item there.
        touch(columns, MotionEvent.ACTION_DOWN, columns.getChildAt(1).getY() + 5);
        ((ItemTouchHelper) columns.getItemDecorationAt(0)).startDrag(columns.findViewHolderForAdapterPosition(1));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            touch(columns, action, columns.getChildAt(2).getY() + 15);
        }
        // SYMBOL was at position 1 before the drag, so finding it in row 2 confirms the swap.
        assertEquals("SYMBOL", ((TextView) columns.getChildAt(2).findViewById(R.id.tvNazwa)).getText().toString());
        // Child 4 is the stock column's check box. Turning it off is why the import below stores
        // no stock, although the file has 12.
        columns.getChildAt(4).findViewById(R.id.cbEnabled).performClick();
        // Accept is clicked twice, with etPassword filled in between. The import below succeeds
        // only with the comma separator, column order and currency flag chosen here.
        config.findViewById(R.id.btnAkceptuj).performClick();
        ((EditText) config.findViewById(R.id.etPassword)).setText(AppServer.PASSWORD);
        config.findViewById(R.id.btnAkceptuj).performClick();
        idle();

        // Comma-separated, with the name before the symbol to match the dragged order. The checked
        // currency box makes 1999 read as 19.99.
        onHttp("dane.txt", "5901234123457,Ser,S1,,12,1999,1500,1800\n");
        runImport();
        Product cheese = product("5901234123457");
        assertEquals("S1", cheese.getSymbol());
        assertEquals("Ser", cheese.getName());
        // The column was switched off, so getStock stays null even though the file gives 12.
        assertNull(cheese.getStock());
        assertEquals(0, new BigDecimal("19.99").compareTo(cheese.getSellPrice()));
    }

    @Test
    public void statusRowShowsTheFileAndANewerOne() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class);
        SettingsActivity activity = openTools(controller);
        File onServer = onHttp("dane.txt", MILK);
        // The server file is dated an hour back, so right after the import the local copy is not
        // older than it.
        onServer.setLastModified(System.currentTimeMillis() - 3600_000L);
        runImport();
        // The finished import tells the open screen, which shows the file.
        TextView status = row(activity, SettingTypeCode.LOOKUP).findViewById(R.id.tvpodtytul);
        assertEquals("Plik: dane.txt", status.getText().toString());

        // Moving the server file's date to now makes it newer than the import. Pausing and
        // resuming the activity rebuilds the status row, which then notes a newer file.
        onServer.setLastModified(System.currentTimeMillis());
        controller.pause().resume();
        idle();
        status = row(activity, SettingTypeCode.LOOKUP).findViewById(R.id.tvpodtytul);
        assertEquals("Plik: dane.txt (jest nowszy plik)", status.getText().toString());
        // The row shows the newer-file note while LOOKUP_NEW_FILE still reads false.
        assertFalse(AppUtils.getPref(context, PrefKeys.LOOKUP_NEW_FILE, Boolean.class));
    }
}
