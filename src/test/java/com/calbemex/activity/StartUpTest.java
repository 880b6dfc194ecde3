/*
 * Covers start-up and the main screens one after another, from permissions and database upgrades
 * to document entry, transfer and navigation. Every AsyncTask is put into the background list
 * instead of running, so a test can first see the state while the work is pending, such as a
 * blocking dialog, and then drain the list with runBackground. follow() takes the intent a screen
 * last started and builds the screen it names, which chains screens the way a user moves through
 * them. Messages are read from snackbars, toasts and the requests the test server recorded.
 */
package com.calbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbemex.activity.przegladanie.dokument.DokumentyActivity;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;
import com.calbemex.activity.przegladanie.magazyn.PozycjeMagazynuPager;
import com.calbemex.model.firebase.FirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppTest;
import app.dao.DocumentDao;
import app.model.Document;
import app.model.DocumentType;
import app.retail.InvoiceFactory;
import app.retail.InvoiceService;
import hosts.AppServer;
import prefs.PrefKeys;
import settings.SettingsStore;
import util.AppUtils;

/** Start-up, the main screen and the screens it opens, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tasks the app has executed but not yet run, in the order they were submitted; runBackground
     * drains the list.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test; one test switches back to inline execution afterwards.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void grant() {
        shadowOf(app).grantPermissions(SettingsStore.REQUIRED_PERMISSIONS);
    }

    private static void idle() {
        // 500 ms of looper time, enough for the messages the tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void runBackground(List<Runnable> tasks) {
        // Runs the tasks oldest first and idles after each so its results, posted to the main
        // looper, run. A task queued while draining is picked up too, because the loop checks the
        // list again.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
    }

    /** Starts the screen the given one opened last, with the intent it was opened with. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // screens that were started in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return next;
    }

    private MainActivity startApp(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The launcher finishes itself as it hands over to the main screen.
        assertTrue(splash.isFinishing());
        return follow(splash, MainActivity.class);
    }

    private static ActionBar bar(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    private static String text(CharSequence value) {
        return value == null ? null : value.toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched front to back, and the first match in depth-first order is
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String snackbar(Activity activity) {
        idle();
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void grantedPermissionsOpenTheMainScreenWithItsFourButtonsAndTitle() {
        grant();
        MainActivity main = startApp(null);
        for (int id : new int[]{R.id.btnWprowadz, R.id.btnTransmisja, R.id.btnPrzegladanie, R.id.btnNarzedzia}) {
            View button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(1f, button.getAlpha(), 0f);
        }
        // With no username stored, the title shows the demo name.
        assertEquals(main.getString(R.string.app_name_demo), text(main.getToolbar().getTitle()));
        // A clean start shows no snackbar, so the helper returns null.
        assertNull(snackbar(main));
    }

    @Test
    public void refusedPermissionsShowTheMessageAndCloseTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(SettingsStore.REQUIRED_PERMISSIONS.length, asked.length);
        // Every requested permission is answered with a denial, with the request code the launcher
        // is given here.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1, asked, refused);
        assertEquals(splash.getString(R.string.err_permision_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // The first recorded start is the permission request itself; the null after it shows that
        // the main screen was never started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anOlderDatabaseIsUpgradedBehindTheBlockingDialogBeforeTheMainScreen() {
        File path = app.getDatabasePath("test.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Builds by hand a version 29 database with an older DOKUMENT table and one row, and the
        // stored structure version is set to match.
        old.execSQL("CREATE TABLE DOKUMENT (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAZWA VARCHAR(200) NOT NULL,"
                + " TYP_DOKUMENTU INTEGER, DATA_WPROWADZENIA STRING NOT NULL, DATA_EDYCJI STRING NOT NULL,"
                + " ILOSC_POZYCJI INTEGER, SUMA DECIMAL(10,2))");
        old.execSQL("INSERT INTO DOKUMENT (NAZWA, TYP_DOKUMENTU, DATA_WPROWADZENIA, DATA_EDYCJI, ILOSC_POZYCJI, SUMA)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"Stara dostawa", 1, "2020-01-01 10:00:00", "2020-01-01 10:00:00", 0, 0});
        old.setVersion(29);
        old.close();
        AppUtils.setPref(app, PrefKeys.DB_STRUCTURE_VERSION, 29);
        grant();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The upgrade task waits in the background list, so the blocking dialog is up and no next
        // screen has been started.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.tv_update_database_structure), text(shadowOf(dialog).getMessage()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Running the queued upgrade closes the dialog and lets the launcher move on.
        runBackground(background);
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(30), AppUtils.getPref(app, PrefKeys.DB_STRUCTURE_VERSION, Integer.class));
        List<Document> kept = new DocumentDao(app).findNotExported();
        // The row written before the upgrade is still there and unexported afterwards.
        assertEquals("Stara dostawa", kept.get(0).getName());
        follow(splash, MainActivity.class);
    }

    @Test
    public void anUpgradeThatFailsRunsAgainOnTheNextStart() {
        File path = app.getDatabasePath("test.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The old product list holds a code twice, which the new one refuses.
        old.execSQL("CREATE TABLE MAGAZYN_TOWAROW (ID INTEGER PRIMARY KEY AUTOINCREMENT, KOD_KRESKOWY VARCHAR(20), NAZWA VARCHAR(200))");
        old.execSQL("INSERT INTO MAGAZYN_TOWAROW (KOD_KRESKOWY, NAZWA) VALUES ('5900000000017', 'Mleko'), ('5900000000017', 'Mleko 2%')");
        old.setVersion(29);
        old.close();
        AppUtils.setPref(app, PrefKeys.DB_STRUCTURE_VERSION, 29);
        grant();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runBackground(background);
        // The upgrade was rolled back, so the stored version stays and the next start tries again.
        assertEquals(Integer.valueOf(29), AppUtils.getPref(app, PrefKeys.DB_STRUCTURE_VERSION, Integer.class));
        // A failed upgrade still leads on to the main screen.
        follow(splash, MainActivity.class);
    }

    @Test
    public void aPushParameterReachesTheMainScreenAsAMessage() {
        grant();
        // The extra put on the launcher intent comes through to the main screen, where it shows as
        // a snackbar.
        MainActivity main = startApp(new Intent(app, SplashActivity.class).putExtra("notificationParam", "Nowa dostawa jutro"));
        assertEquals("Nowa dostawa jutro", snackbar(main));
    }

    @Test
    public void aNewPushTokenIsSentOnceStartUpHasThePermissions() throws Exception {
        startServer();
        // This test runs tasks inline, so the token request leaves at once when start-up allows
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The wait gives a request the chance to arrive, so an empty list shows that none was sent
        // before the permissions.
        Thread.sleep(300);
        assertTrue(server.received("URL_REFRESH_TOKEN").isEmpty());

        grant();
        startApp(null);
        // Up to 50 rounds of 100 ms, about 5 s, for the request to reach the server.
        for (int i = 0; i < 50 && server.received("URL_REFRESH_TOKEN").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.received("URL_REFRESH_TOKEN").get(0).get("token"));
    }

    @Test
    public void eachEntryButtonOpensTheDialogForItsTypeAndANamedDocumentOpensItsLines() {
        WprowadzanieActivity entry = Robolectric.buildActivity(WprowadzanieActivity.class).setup().get();
        int[] buttons = {R.id.btnFaktura, R.id.btnPrzywieszki, R.id.btnEtykiety, R.id.btnInwentaryzacja};
        int[] titles = {R.string.tv_nowa_faktura, R.string.tv_nowe_przywieszki, R.string.tv_nowe_etykiety, R.string.tv_nowa_inwentaryzacja};
        DocumentType[] types = {DocumentType.FAKTURA, DocumentType.PRZYWIESZKI, DocumentType.ETYKIETY, DocumentType.INWENTARYZACJA};
        // Buttons, titles and types line up by index, and every pass creates a new document
        // through its own dialog.
        for (int i = 0; i < buttons.length; i++) {
            entry.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(entry.getString(titles[i]), text(((TextView) dialog.findViewById(R.id.tvTytul)).getText()));
            ((EditText) dialog.findViewById(R.id.etNazwa)).setText("Dokument " + i);
            dialog.findViewById(R.id.btnAkceptuj).performClick();
            assertFalse(dialog.isShowing());

            Intent lines = shadowOf(entry).getNextStartedActivity();
            assertEquals(PozycjeDokumentuActivity.class.getName(), lines.getComponent().getClassName());
            assertEquals("Dokument " + i, lines.getStringExtra("tytulDokumentu"));
            // The document id comes as a string extra and is parsed to look the document up.
            Document created = new InvoiceService(app).findInvoice(Long.valueOf(lines.getStringExtra("dokumentId")));
            assertEquals("Dokument " + i, created.getName());
            assertEquals(types[i].getCode(), created.getType());
        }
    }

    @Test
    public void anEmptyDocumentNameIsRefused() {
        WprowadzanieActivity entry = Robolectric.buildActivity(WprowadzanieActivity.class).setup().get();
        entry.findViewById(R.id.btnFaktura).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNazwa)).setText("  ");
        dialog.findViewById(R.id.btnAkceptuj).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(entry.getString(R.string.err_nie_mozna_dodac_pustych_danych),
                text(((EditText) dialog.findViewById(R.id.etNazwa)).getError()));
        // Nothing was stored and no screen was opened, and the dialog stays open with the error on
        // the field.
        assertTrue(new DocumentDao(app).findNotExported().isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void transferOfflineShowsTheNoInternetMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnTransmisja).performClick();
        assertEquals(main.getString(R.string.err_no_internet_connection), snackbar(main));
    }

    /** The main screen, with the user signed in and the server stand-in up. */
    private MainActivity mainOfAccount() throws Exception {
        startServer();
        AppUtils.setPref(app, PrefKeys.USERNAME, AppServer.USER);
        // The screen is built after the username is stored so that it starts signed in.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void importEncryptedProductFile() throws Exception {
        // One product line served encrypted and then imported; this import switches transfer over
        // to file uploads.
        onHttpEncrypted("5900000000017;S2;Mleko;;3;299;200;250\n");
        runImport();
    }

    private void transfer(MainActivity main) {
        main.findViewById(R.id.btnTransmisja).performClick();
        // Clicking only queues the work, and draining the list finishes the transfer and its
        // results.
        runBackground(background);
    }

    @Test
    public void transferSynchronizesUntilAnEncryptedProductFileMakesItUploadConfirmedFiles() throws Exception {
        MainActivity main = mainOfAccount();
        InvoiceFactory factory = new InvoiceFactory(app);
        factory.createInvoice("Dostawa", DocumentType.FAKTURA);
        transfer(main);
        // Before the encrypted import, a document reaches the server as a record.
        assertEquals("Dostawa", server.documents.get(0).get("nazwa"));

        factory.createInvoice("Remanent", DocumentType.INWENTARYZACJA);
        importEncryptedProductFile();
        transfer(main);
        // After the import the second document goes as an uploaded file: the record count stays 1,
        // one file lands under the user's folder, and nothing remains unexported.
        assertEquals(1, server.documents.size());
        assertEquals(1, new File(server.root, "uploads/" + AppServer.USER).listFiles().length);
        assertTrue(new DocumentDao(app).findNotExported().isEmpty());
    }

    @Test
    public void anEncryptedUploadToAServerThatIsDownSaysSoAndSendsNothing() throws Exception {
        MainActivity main = mainOfAccount();
        importEncryptedProductFile();
        new InvoiceFactory(app).createInvoice("Dostawa", DocumentType.FAKTURA);
        new InvoiceFactory(app).createInvoice("Remanent", DocumentType.INWENTARYZACJA);
        // With the server stopped, the upload fails and an error dialog reports it.
        server.stop();
        transfer(main);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.transmisja_info_text_err), text(((TextView) shown.findViewById(android.R.id.message)).getText()));
        // Both documents stay unexported, so they are sent again by the next transfer.
        assertEquals(2, new DocumentDao(app).findNotExported().size());
    }

    @Test
    public void browseOpensTheWarehouseAndTheDocuments() {
        PrzegladanieActivity browse = Robolectric.buildActivity(PrzegladanieActivity.class).setup().get();
        browse.findViewById(R.id.btnMagazyn).performClick();
        assertNotNull(follow(browse, PozycjeMagazynuPager.class).findViewById(R.id.pager));
        browse.findViewById(R.id.btnDokumenty).performClick();
        assertNotNull(follow(browse, DokumentyActivity.class).findViewById(R.id.listView));
    }

    @Test
    public void aRecreatedScreenShowsItsButtons() {
        // The screen is rebuilt through recreate(), and its buttons must end fully opaque.
        PrzegladanieActivity browse = Robolectric.buildActivity(PrzegladanieActivity.class).setup().recreate().get();
        idle();
        assertEquals(1f, browse.findViewById(R.id.btnMagazyn).getAlpha(), 0f);
    }

    @Test
    public void toolsOpenTheSettingsAndALanguageChangeRestartsTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnNarzedzia).performClick();
        // The intent is only peeked, so it stays available to the follow call and is also used as
        // the key when the result is returned.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ListView list = settings.findViewById(R.id.listView);
        // Position 0 is the language row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnglish).performClick();
        // The settings result is handed back to the main screen by hand, since the two screens are
        // built separately.
        shadowOf(main).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The language change makes the main screen finish and start a new one, which shows the
        // English texts.
        assertTrue(main.isFinishing());
        MainActivity restarted = follow(main, MainActivity.class);
        assertEquals("Mobic (demo version)", text(restarted.getToolbar().getTitle()));
        assertEquals("Entry", text(((TextView) ((ViewGroup) restarted.findViewById(R.id.btnWprowadz)).getChildAt(1)).getText()));
    }

    @Test
    public void eachScreenShowsItsTitleUnderThePathItWasOpenedFrom() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPrzegladanie).performClick();
        PrzegladanieActivity browse = follow(main, PrzegladanieActivity.class);
        assertEquals("Przeglądanie", text(bar(browse).getTitle()));
        assertNull(bar(browse).getSubtitle());
        browse.findViewById(R.id.btnDokumenty).performClick();
        DokumentyActivity documents = follow(browse, DokumentyActivity.class);
        assertEquals("Dokumenty", text(bar(documents).getTitle()));
        // The documents screen shows the title of the screen it came from as its subtitle.
        assertEquals("Przeglądanie", text(bar(documents).getSubtitle()));

        main.findViewById(R.id.btnWprowadz).performClick();
        WprowadzanieActivity entry = follow(main, WprowadzanieActivity.class);
        assertEquals("Wprowadź", text(bar(entry).getTitle()));
        entry.findViewById(R.id.btnEtykiety).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNazwa)).setText("Półka 3");
        dialog.findViewById(R.id.btnAkceptuj).performClick();
        // The created document's lines screen opens next.
        PozycjeDokumentuActivity lines = follow(entry, PozycjeDokumentuActivity.class);
        // The lines screen shows the document's name alone.
        assertEquals("Półka 3", text(bar(lines).getTitle()));
    }
}
