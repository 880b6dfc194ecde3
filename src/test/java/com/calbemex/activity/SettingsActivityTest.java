/*
 * Drives the settings list screen through Robolectric the way a user works it. open() builds the
 * screen, tap() clicks the row picked by its SettingTypeCode, and dialog(), click(), answer() and
 * type() work the dialog that row raised. After each step, idle() moves the paused main looper on
 * so that posted work runs. AsyncTasks run inline by default, so their results are in place before
 * the next assertion; one test switches to the real thread pool instead. Outcomes are read back
 * from the newest snackbar through message(), from stored preferences through pref(), from the
 * DAOs, and from the requests the test server recorded. The shared activity field ties the helpers
 * to the screen that open() built last.
 */
package com.calbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.R.id;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuDodajPager;
import com.calbemex.activity.przegladanie.magazyn.PozycjeMagazynuPager;
import com.calbemex.activity.ustawienia.UstawieniaBarcodeKonfiguracjaActivity;
import com.calbemex.activity.ustawienia.zebra.ZebraListConfigurationActivity;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.AppTest;
import app.dao.DocumentDao;
import app.dao.DocumentItemDao;
import app.model.Document;
import app.model.DocumentType;
import app.model.ImportColumn;
import app.model.Product;
import app.retail.DocumentLineService;
import app.retail.InvoiceFactory;
import app.settings.SettingsItemAdapter;
import app.settings.model.SettingType.SettingTypeCode;
import hosts.AppServer;
import prefs.PrefKeys;
import util.AppUtils;

/** The Tools screen as a user meets it: open it, tap a row, answer the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SettingsActivityTest extends AppTest {

    /**
     * Set by every open() and read by row(), tap() and message(), so open() must run before them;
     * calling open() again points them all at a fresh screen.
     */
    private SettingsActivity activity;

    /**
     * Runs before each test and makes every AsyncTask run on the calling thread as soon as it is
     * executed, so the background work finishes inside the click that started it; a test may
     * replace this executor afterwards.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SettingsActivity open() {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // lets the work it posted, such as filling the list, run before any row is read.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the paused main looper by 20 ms of fake time, running every message due by then;
     * work posted with a longer delay needs further idling.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View row(SettingTypeCode code) {
        ListView list = activity.findViewById(R.id.listView);
        // A row's list position is its code minus one, and getChildAt counts only the laid-out
        // children, so the first visible position is subtracted: code 5 with the list scrolled to
        // position 2 gives child 2. The h3000dp height set on the class leaves room for the rows
        // to be laid out, since a row without a child view would come back null.
        return list.getChildAt(code.getCode() - 1 - list.getFirstVisiblePosition());
    }

    private void tap(SettingTypeCode code) {
        ListView list = activity.findViewById(R.id.listView);
        // Passes the row view, its position and the id the adapter reports, which is what a real
        // touch hands to the list's item click listener; the idle after it lets the dialog or
        // screen that the click opens appear.
        int position = code.getCode() - 1;
        list.performItemClick(row(code), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static Dialog dialog() {
        // Returns the most recently shown dialog, so a confirmation raised from a row's dialog
        // replaces that dialog as the answer.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Only works when the newest dialog is a support AlertDialog; button takes DialogInterface
     * constants such as BUTTON_POSITIVE.
     */
    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Sets the text without idling, because nothing reacts until a button in the dialog is
     * clicked.
     */
    private static void type(Dialog dialog, int viewId, String text) {
        ((EditText) dialog.findViewById(viewId)).setText(text);
    }

    /** The text of the snackbar shown last, waiting up to 5 s for one sent from a worker thread. */
    private String message() throws InterruptedException {
        // Worker threads run in real time while the looper runs in fake time, so each of the 50
        // rounds idles the looper and then sleeps 100 ms, about 5 s in all; null means no snackbar
        // appeared.
        for (int i = 0; i < 50; i++) {
            idle();
            // Searches the whole window, so a snackbar is found wherever it was attached.
            TextView text = find(activity.getWindow().getDecorView(), id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static TextView find(View view, int viewId) {
        if (view.getId() == viewId) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are walked from last to first, and so the view added most recently, such as
            // a newer snackbar, is found before older ones; the first match in this depth-first
            // order is cast to TextView.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), viewId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T pref(Pair<String, ?> key, Class<T> type) {
        return AppUtils.getPref(RuntimeEnvironment.getApplication(), key, type);
    }

    private void goOffline() {
        // With no active network info the app treats the device as offline, as the tests expecting
        // the no-internet message show.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void toolsListsItsRowsWithTheProductFileStatus() {
        open();
        // The titles come from the Polish resources, and with no product file imported the LOOKUP
        // row's subtitle is the no-file text.
        assertEquals("Język", ((TextView) row(SettingTypeCode.LANGUAGE_SETTINGS).findViewById(R.id.tvtytul)).getText().toString());
        assertEquals(context.getString(R.string.tv_no_lookup_file_added),
                ((TextView) row(SettingTypeCode.LOOKUP).findViewById(R.id.tvpodtytul)).getText().toString());
    }

    @Test
    public void resetClearsLocalDataAndRegistersAgain() throws Exception {
        startServer();
        // A username, a switched-on flag and one stored document are seeded so that each can be
        // seen cleared after the reset.
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        AppUtils.setPref(context, PrefKeys.FILL_UPCA_ZERO, true);
        new DocumentDao(context).insertDocument(new Document(0L, "Dostawa", 1, new Date(), new Date(), 0, BigDecimal.ZERO, false));
        open();
        // The row raises a confirmation, and only the positive answer carries out the reset.
        tap(SettingTypeCode.RESET_DEFAULT);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertNull(pref(PrefKeys.USERNAME, String.class));
        assertTrue(new DocumentDao(context).findAll().isEmpty());
        // The checkbox is read from the rebuilt list, so it shows the default after the reset, not
        // the seeded true.
        assertFalse(((CheckBox) row(SettingTypeCode.FILL_UPCA_ZERO).findViewById(R.id.check)).isChecked());
        // The device registers with no user, which the server refuses.
        assertEquals(AppServer.REFUSED, message());
        // Exactly one register request proves the reset registers once, even though that
        // registration is refused.
        assertEquals(1, server.received("URL_REGISTER").size());
    }

    @Test
    public void ftpServerIsTestedAndSavedForTheExport() throws Exception {
        startServer();
        open();
        tap(SettingTypeCode.FTP_CONFIG);
        Dialog ftp = dialog();
        // Turns the server option on before the fields are filled and tested.
        click(ftp, R.id.enable_switch);
        type(ftp, R.id.url_field, "127.0.0.1");
        type(ftp, R.id.name_field, AppServer.USER);
        // A wrong key comes first, so the failure status is seen before the correct key turns it
        // into success on the same dialog.
        type(ftp, R.id.key_field, "zle");
        type(ftp, R.id.port_field, String.valueOf(AppServer.FTP_PORT));
        click(ftp, R.id.test_button);
        assertEquals("Nie udało się połączyć", ((TextView) ftp.findViewById(R.id.status_text)).getText().toString());
        type(ftp, R.id.key_field, AppServer.PASSWORD);
        click(ftp, R.id.test_button);
        assertEquals("Połączenie OK", ((TextView) ftp.findViewById(R.id.status_text)).getText().toString());
        // Saving closes the dialog, and the export below then uses the saved settings.
        click(ftp, R.id.save_button);
        assertFalse(ftp.isShowing());

        // With the FTP server on, Transmisja puts each unexported document on it.
        Document document = new InvoiceFactory(context).createInvoice("Dostawa 1/2", DocumentType.FAKTURA);
        // One line with quantity 2 at 3.50, which shows up in both the file name and the file
        // body.
        new DocumentLineService(context).addLineDetailed(new Product("5900000000017"), document.getId(), null, "2", "3.50");
        // Transmisja is started from a freshly built main screen, and the inline executor finishes
        // the upload before the idle returns.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnTransmisja).performClick();
        idle();
        File[] stored = server.ftpHome().listFiles();
        // The slash in the name Dostawa 1/2 appears as a dash, 7,0 agrees with 2 × 3.50 written
        // with a decimal comma, and any run of digits is accepted at the end.
        assertTrue(stored[0].getName(), stored[0].getName().matches("1_Dostawa-1-2_1_7,0_\\d+\\.txt"));
        // The body has the barcode, an empty field, the quantity and the price, with 3.50 written
        // as 3.5.
        assertEquals("5900000000017;;2;3.5", read(stored[0]));
        // A stored file counts as exported, so no document is left to send.
        assertTrue(new DocumentDao(context).findNotExported().isEmpty());

        tap(SettingTypeCode.FTP_CONFIG);
        // Clicking the switch a second time turns the server off; saving keeps the URL that was
        // entered earlier.
        click(dialog(), R.id.enable_switch);
        click(dialog(), R.id.save_button);
        assertFalse(pref(PrefKeys.SERVER_ENABLED, Boolean.class));
        assertEquals("127.0.0.1", pref(PrefKeys.SERVER_URL, String.class));
    }

    @Test
    public void ftpTestOfAServerThatDoesNotAnswerLeavesTheDialogFree() throws Exception {
        // The server takes the connection and never answers; the test runs on worker threads.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Uses the real thread pool so the hanging connection ties up a worker thread and not
            // the test thread, which leaves the status free to be read while the check is in
            // progress.
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            open();
            tap(SettingTypeCode.FTP_CONFIG);
            Dialog ftp = dialog();
            click(ftp, R.id.enable_switch);
            type(ftp, R.id.url_field, "127.0.0.1");
            type(ftp, R.id.port_field, String.valueOf(silent.getLocalPort()));
            click(ftp, R.id.test_button);
            TextView status = ftp.findViewById(R.id.status_text);
            // Right after the click the status shows the check in progress, before any result
            // arrives.
            assertEquals("Sprawdzanie połączenia…", status.getText().toString());
            // After ten seconds the dialog gives up waiting and says so.
            waitFor(() -> status.getText().toString().equals("Nie udało się połączyć"));
        }
    }

    @Test
    public void sendLogSendsTheMessageToTheServer() throws Exception {
        startServer();
        open();
        tap(SettingTypeCode.SEND_LOGCAT);
        type(dialog(), R.id.etMessage, "Skaner nie czyta kodów");
        // The message is sent in the background, and message() waits for the snackbar that
        // confirms it.
        click(dialog(), R.id.btnAkceptuj);

        assertEquals("Wysłano log", message());
        List<Map<String, String>> sent = server.received("URL_SEND_LOGCAT");
        // The typed text opens the message body and is followed by a newline, after which the rest
        // of the body comes.
        assertTrue(sent.get(0).get("msg").startsWith("Skaner nie czyta kodów\n"));
    }

    /**
     * Opens the row's dialog, flips its switch once and accepts, so the stored value is inverted
     * each time; two calls bring it back.
     */
    private void toggle(SettingTypeCode code) {
        tap(code);
        click(dialog(), R.id.switchSetting);
        click(dialog(), R.id.btnAkceptuj);
    }

    /** The camera view of the pager's scan page. */
    private static BarcodeView camera(Activity pager) {
        // The scan page puts a DecoratedBarcodeView as the first child of the flCamera frame, and
        // the inner BarcodeView holds the camera and its settings.
        return ((DecoratedBarcodeView) ((ViewGroup) pager.findViewById(R.id.flCamera)).getChildAt(0)).getBarcodeView();
    }

    @Test
    public void scanSwitchesChangeWhatTheScanPagesDo() {
        // Declares a camera feature and registers one camera so that the scan page can open a
        // camera instance.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        open();
        // Both switches are flipped from their current values before the pager is built, so the
        // pager reads the changed preferences.
        toggle(SettingTypeCode.SAVE_BATTERY_MODE);
        toggle(SettingTypeCode.SMART_SCAN);
        // Document type and id are passed as string extras; the id comes from an invoice created
        // just for this step.
        Intent entry = new Intent(context, PozycjeDokumentuDodajPager.class).putExtra("dokTypeRes", "0").putExtra("dokumentId",
                String.valueOf(new InvoiceFactory(context).createInvoice("Dostawa", DocumentType.FAKTURA).getId()));
        // On a phone-sized screen: tablets keep their window flags.
        RuntimeEnvironment.setQualifiers("+normal");
        Activity pager = Robolectric.buildActivity(PozycjeDokumentuDodajPager.class, entry).setup().get();
        // After the two toggles the phone-sized pager sets FLAG_SHOW_WHEN_LOCKED on its window.
        assertTrue((pager.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertNotNull(camera(pager).getCameraInstance());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertFalse(camera(pager).getCameraSettings().isAutoFocusEnabled());

        // With scanning toggled, neither the document pager nor the warehouse pager opens a
        // camera.
        toggle(SettingTypeCode.ENABLE_SCANNING);
        assertNull(camera(Robolectric.buildActivity(PozycjeDokumentuDodajPager.class, entry).setup().get()).getCameraInstance());
        assertNull(camera(Robolectric.buildActivity(PozycjeMagazynuPager.class).setup().get()).getCameraInstance());
    }

    @Test
    public void aboutShowsVersionAndTheProductsTheLastImportStored() throws Exception {
        startServer();
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        // The served file holds two product lines, and this is the count the About text must end
        // with after the import.
        onHttp("dane.txt", "5900000000017;S2;Mleko;;3;299;200;250\n5900000000024;S3;Chleb;;1;350;300;320\n");
        runImport();
        open();
        tap(SettingTypeCode.ABOUT);
        String text = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The full text goes in as the failure message, so a mismatch shows what the dialog
        // actually said.
        assertTrue(text, text.contains("Wersja: 1.0") && text.endsWith("Liczba pozycji: 2"));
    }

    @Test
    public void usernameIsCheckedAndRegistered() throws Exception {
        startServer();
        open();
        tap(SettingTypeCode.USERNAME);
        type(dialog(), R.id.etUsername, AppServer.USER);
        // The wrong password is refused by the server, nothing is stored, and the dialog stays
        // open for the next try.
        type(dialog(), R.id.etPassword, "zle");
        click(dialog(), R.id.btnAkceptuj);
        assertEquals(AppServer.REFUSED, message());
        assertNull(pref(PrefKeys.USERNAME, String.class));

        type(dialog(), R.id.etPassword, AppServer.PASSWORD);
        click(dialog(), R.id.btnAkceptuj);
        assertEquals(AppServer.USER, pref(PrefKeys.USERNAME, String.class));
        // A single register request shows that the refused attempt did not register.
        assertEquals(1, server.received("URL_REGISTER").size());
    }

    @Test
    public void usernameOfflineShowsNoInternet() throws Exception {
        open();
        goOffline();
        tap(SettingTypeCode.USERNAME);
        // The no-internet message appears straight after the tap, before any dialog opens.
        assertEquals("Brak połączenia z internetem", message());
    }

    @Test
    public void productFileSettingsNeedAUsernameAndAConnection() throws Exception {
        open();
        tap(SettingTypeCode.LOOKUP_CONFIG);
        // While online with no username the row reports the missing username; the second case is
        // offline with no username and shows the no-internet text, so the connection is checked
        // first.
        assertEquals(context.getString(R.string.err_no_username), message());
        goOffline();
        // A new open() rebuilds the screen so that the second tap runs the checks again against
        // the offline state.
        open();
        tap(SettingTypeCode.LOOKUP_CONFIG);
        assertEquals("Brak połączenia z internetem", message());
    }

    @Test
    public void productFileSettingsAreSavedOnceThePasswordIsAccepted() throws Exception {
        startServer();
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        open();
        tap(SettingTypeCode.LOOKUP_CONFIG);
        Dialog config = dialog();
        type(config, R.id.etSeparator, ",");
        ((CheckBox) config.findViewById(R.id.cbCurrencyType)).setChecked(true);
        // The first accept only asks for the password, and the settings are saved after the second
        // accept, once the server has accepted the password.
        click(config, R.id.btnAkceptuj);
        type(config, R.id.etPassword, AppServer.PASSWORD);
        click(config, R.id.btnAkceptuj);

        assertEquals(context.getString(R.string.tv_save_lookup_settings), message());
        assertEquals(",", pref(PrefKeys.CSV_DELIMITER, String.class));
        // The cbCurrencyType checkbox is stored as PRICE_IN_GROSZE.
        assertTrue(pref(PrefKeys.PRICE_IN_GROSZE, Boolean.class));
        assertEquals(AppServer.USER, server.received("URL_CHECK_PASSWORD").get(0).get("username"));
    }

    @Test
    public void checkBoxesAgreeWithTheStoredValues() {
        open();
        SettingTypeCode[] rows = {SettingTypeCode.AUTO_DOWNLOAD_LOOKUP, SettingTypeCode.PUSH_NOTIFICATION, SettingTypeCode.FILL_UPCA_ZERO};
        // The keys line up by index with the rows above; the array is created without type
        // arguments because Java does not allow generic array creation.
        Pair<String, Boolean>[] keys = new Pair[]{PrefKeys.AUTO_DOWNLOAD_LOOKUP, PrefKeys.PUSH_NOTIFICATION, PrefKeys.FILL_UPCA_ZERO};
        for (int i = 0; i < rows.length; i++) {
            // All three start unchecked here, so one tap on each turns both its checkbox and its
            // stored value on.
            tap(rows[i]);
            assertTrue(((CheckBox) row(rows[i]).findViewById(R.id.check)).isChecked());
            assertTrue(pref(keys[i], Boolean.class));
        }
        // The screen is rebuilt and one more tap switches push notifications off, while the first
        // row keeps the value it stored earlier.
        open();
        tap(SettingTypeCode.PUSH_NOTIFICATION);
        assertTrue(((CheckBox) row(SettingTypeCode.AUTO_DOWNLOAD_LOOKUP).findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) row(SettingTypeCode.PUSH_NOTIFICATION).findViewById(R.id.check)).isChecked());
        assertFalse(pref(PrefKeys.PUSH_NOTIFICATION, Boolean.class));
    }

    @Test
    public void downloadProductFileStopsAtTheLicenceCheck() throws Exception {
        startServer();
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        open();
        tap(SettingTypeCode.LOOKUP);
        // The licence check runs once, no service is started afterwards, and demo mode is switched
        // on.
        assertEquals(context.getString(R.string.err_no_valid_username_or_connection_problem), message());
        assertEquals(1, server.received("URL_IS_ACTIVE").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(pref(PrefKeys.DEMO_MODE, Boolean.class));
    }

    @Test
    public void removeOldDocumentsDeletesThemWithTheirLines() throws Exception {
        // 40 days is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which is more than an int can hold,
        // hence the long literal.
        Date old = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        DocumentDao documents = new DocumentDao(context);
        long oldId = documents.insertDocument(new Document(0L, "Stara", 1, old, old, 0, BigDecimal.ZERO, false));
        long newId = documents.insertDocument(new Document(0L, "Nowa", 1, new Date(), new Date(), 0, BigDecimal.ZERO, false));
        Product product = new Product();
        product.setBarcode("5900000000017");
        product.setName("Mleko");
        // Each document gets one line, so the line counts show whether deletion also reached the
        // lines.
        new DocumentLineService(context).addLine(product, oldId, null);
        new DocumentLineService(context).addLine(product, newId, null);
        open();
        tap(SettingTypeCode.USUN_STARE_DOKUMENTY);
        Dialog remove = dialog();
        ((CalendarView) remove.findViewById(R.id.calendarView)).setDate(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        click(remove, R.id.btnAkceptuj);
        // Accepting the date raises a confirmation, and the deletion happens only after the
        // positive answer.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Usunięto dokumenty: 1", message());
        assertEquals(1, documents.findAll().size());
        assertNull(documents.findById(oldId));
        assertEquals(0, (int) new DocumentItemDao(context).countByDocument(oldId));
        assertEquals(1, (int) new DocumentItemDao(context).countByDocument(newId));
    }

    @Test
    public void enterNewItemStoresTheSwitchesDocumentEntryReads() {
        open();
        tap(SettingTypeCode.ENTER_NEW_ITEM);
        // Only the invoice and stocktaking switches are clicked, so the labels switch keeps its
        // false value.
        click(dialog(), R.id.swichFaktura);
        click(dialog(), R.id.switchInwentaryzacja);
        click(dialog(), R.id.btnAkceptuj);
        assertTrue(pref(PrefKeys.ENTER_NEW_ITEM_FAKTURA, Boolean.class));
        assertFalse(pref(PrefKeys.ENTER_NEW_ITEM_ETYKIETY, Boolean.class));
        assertTrue(pref(PrefKeys.ENTER_NEW_ITEM_INWENTARYZACJA, Boolean.class));
    }

    @Test
    public void zebraAndBarcodeRowsOpenTheirScreens() {
        open();
        tap(SettingTypeCode.ZEBRA_CONFIG);
        // The row starts a screen instead of raising a dialog, and the intent is then checked and
        // used to build that screen.
        Intent zebra = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZebraListConfigurationActivity.class.getName(), zebra.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ZebraListConfigurationActivity.class, zebra).setup().get().isFinishing());
        tap(SettingTypeCode.BARCODE_CONFIG);
        assertEquals(UstawieniaBarcodeKonfiguracjaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The time of the ACTION_DOWN, given to every event of one gesture so that the list treats the
     * events as a single gesture.
     */
    private long down;

    private void touch(RecyclerView list, int action, float y) {
        // All events use x = 20 px, which keeps the finger inside the rows; only y changes.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 20, y, 0));
        // Long enough for a long press, or for a dropped row to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_MOVE ? 20 : 600));
    }

    /** Long-presses the list at the first height, then moves the finger through the others. */
    private void drag(RecyclerView list, float... heights) {
        down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, heights[0]);
        // The first move after the long press only hands the gesture over to the drag.
        for (float y : heights) {
            // The loop starts again from heights[0], so the first move stays where the finger went
            // down.
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
    }

    @Test
    public void draggedColumnFollowsTheFingerAndRowsKeepTheirCheckBoxes() {
        AppUtils.setPref(context, PrefKeys.USERNAME, AppServer.USER);
        open();
        tap(SettingTypeCode.LOOKUP_CONFIG);
        RecyclerView list = dialog().findViewById(R.id.listView);
        // All rows are taken to be of this height, and every y below is a multiple of it.
        int h = list.getChildAt(0).getHeight();
        // The third column goes down past the fourth and back to its place.
        drag(list, 2.5f * h, 4 * h);
        // After passing the fourth row, the dragged third column sits at adapter position 3.
        View held = list.findViewHolderForAdapterPosition(3).itemView;
        // Drawn as the next frame would be.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // The row began at top 2h and the finger moved from 2.5h to 4h, a change of 1.5h, so its
        // drawn top is 2h + 1.5h = 3.5h, to within 1 px.
        assertEquals(3.5f * h, held.getTop() + held.getTranslationY(), 1);
        touch(list, MotionEvent.ACTION_MOVE, 2.2f * h);
        // Moving back to 2.2h returns the column to position 2 before the finger lifts.
        touch(list, MotionEvent.ACTION_UP, 2.2f * h);
        // Then the fifth goes up past the fourth, and the fourth's box, now in the fifth row, is
        // cleared.
        drag(list, 4.5f * h, 3.2f * h);
        touch(list, MotionEvent.ACTION_UP, 3.2f * h);
        ((CheckBox) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cbEnabled)).performClick();

        List<ImportColumn> columns = ((SettingsItemAdapter) list.getAdapter()).getItems();
        // Read from the adapter's list: position 4 holds the NAZWA_KONTYNUACJA column with its box
        // cleared, and position 3 stays enabled.
        assertEquals("NAZWA_KONTYNUACJA", columns.get(4).getType());
        assertFalse(columns.get(4).getEnabled());
        assertTrue(columns.get(3).getEnabled());
    }
}
