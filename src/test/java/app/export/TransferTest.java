package app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import app.AppTest;
import app.dao.DocumentDao;
import app.model.Document;
import app.model.DocumentType;
import app.model.Product;
import app.remote.ServerHelper;
import app.retail.DocumentLineService;
import app.retail.InvoiceFactory;
import app.retail.InvoiceService;
import hosts.AppServer;
import prefs.PrefKeys;
import res.StringIds;
import util.AppUtils;
import util.FileCipher;

/**
 * Sending documents and the other server calls, against the server stand-in (HTTP and FTP).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends AppTest {

    /**
     * The uploaded body expected for invoiceWithTwoLines: barcode, name, quantity and price per
     * line, with lines joined by CRLF and no trailing break. The price entered as 3.50 appears as
     * 3.5.
     */
    private static final String LINES = "5900000000017;Mleko;2;3.5\r\n5900000000017;Mleko;1;1.25";

    private AppCompatActivity activity;
    private ServerHelper helper;
    /**
     * One product shared by every test. Its barcode and name are set in setUp, and it is not
     * stored through store in this class.
     */
    private final Product product = new Product();

    @Before
    public void setUp() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.setPref(activity, PrefKeys.USERNAME, AppServer.USER);
        // The FTP settings as the settings dialog stores them.
        AppUtils.setPref(activity, PrefKeys.SERVER_URL, "127.0.0.1");
        AppUtils.setPref(activity, PrefKeys.SERVER_PORT, AppServer.FTP_PORT);
        AppUtils.setPref(activity, PrefKeys.SERVER_NAME, AppServer.USER);
        AppUtils.setPref(activity, PrefKeys.SERVER_KEY, AppServer.PASSWORD);
        AppUtils.setPref(activity, PrefKeys.SERVER_PATH, "/");
        // ServerHelper is built only after the preferences above are set, and its data folder is
        // then saved through AppUtils.
        helper = new ServerHelper(activity);
        AppUtils.saveDataDir(helper.getDataDir());
        product.setBarcode("5900000000017");
        product.setName("Mleko");
        // Background work runs at once, so a job has finished its network part when its call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void ftpExportWithAWrongPasswordSaysSoAndLeavesTheDocumentUnexported() throws Exception {
        invoiceWithTwoLines();
        // Only the key changes while host, port and user stay correct, so the failure comes from
        // the FTP login.
        AppUtils.setPref(activity, PrefKeys.SERVER_KEY, "zle");
        new DocumentExporter(activity).exportDocuments();
        idle();
        assertEquals(1, new DocumentDao(activity).findNotExported().size());
        // The message is compared as literal text, not through a string resource.
        assertEquals("Błąd połączenia z serwerem FTP!", shownMessage());
    }

    @Test
    public void encryptedUploadIsMarkedExportedOnlyWhenTheServerAnswersTrue() throws Exception {
        invoiceWithTwoLines();
        // A name whose key is no AES key: the file is not encrypted, so nothing is asked of the server.
        AppUtils.setPref(activity, PrefKeys.USERNAME, "Łucja");
        new DocumentExporter(activity).uploadDocuments();
        idle();
        assertTrue(server.received("URL_DELETE_UNNECESSARY_FILE").isEmpty());

        AppUtils.setPref(activity, PrefKeys.USERNAME, "obcy");
        new DocumentExporter(activity).uploadDocuments();
        idle();
        assertEquals(1, new DocumentDao(activity).findNotExported().size());
        assertEquals(activity.getString(R.string.transmisja_info_text_err), shownMessage());

        // With the right user the server answers true, and the document leaves the unexported
        // list.
        AppUtils.setPref(activity, PrefKeys.USERNAME, AppServer.USER);
        new DocumentExporter(activity).uploadDocuments();
        idle();
        assertEquals(0, new DocumentDao(activity).findNotExported().size());
        // Only the accepted upload is in the USER folder, kept under a .mobic name.
        File[] stored = new File(server.root, "uploads/" + AppServer.USER).listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().endsWith(".mobic"));
        File decrypted = folder.newFile();
        // Decrypting with the USER key and reading the result as UTF-8 gives back LINES.
        FileCipher.decryptFile(decrypted.getPath(), stored[0].getPath(), FileCipher.buildKey(AppServer.USER));
        assertEquals(LINES, read(decrypted));
    }

    @Test
    public void syncSendsDocumentsAndLinesInBatchesAndKeepsTheServerId() {
        Document document = new InvoiceFactory(activity).createInvoice("Remanent", DocumentType.INWENTARYZACJA);
        DocumentLineService lines = new DocumentLineService(activity);
        // 300 lines of quantity 1 at 2.00 make the document's sum 300 × 2 = 600.
        for (int i = 0; i < 300; i++) {
            lines.addLineDetailed(product, document.getId(), null, "1", "2.00");
        }
        new DocumentSynchronizer(activity).synchronizeDocuments();
        idle();
        assertEquals(1, server.documents.size());
        assertEquals("600", server.documents.get(0).get("suma"));
        // Two DOK_POZ requests for 300 lines show the lines were sent in more than one batch; the
        // batch size belongs to the synchronizer.
        assertEquals(2, server.received("URL_SYNCHRONIZE_DOK_POZ").size());
        // server.lines is keyed by the server's document id, 1 for this first document. All 300
        // lines arrive under it, and the last one keeps the product name.
        assertEquals(300, server.lines.get(1L).size());
        assertEquals("Mleko", server.lines.get(1L).get(299).get("nazwa"));
        // The id the server gave, 1, is saved on the local invoice as its remote id.
        assertEquals(Integer.valueOf(1), new InvoiceService(activity).findInvoice(document.getId()).getRemoteId());
        assertEquals(0, new DocumentDao(activity).findNotExported().size());
    }

    @Test
    public void tokenLogcatAndFileDeletionReachTheServer() throws Exception {
        assertTrue(helper.refreshToken());
        // The token sent equals Firebase's current token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.received("URL_REFRESH_TOKEN").get(0).get("token"));

        helper.sendLogcat("Błąd skanera");
        // The sent text has the given message as its first line, followed by a newline.
        assertTrue(server.received("URL_SEND_LOGCAT").get(0).get("msg").startsWith("Błąd skanera\n"));

        File old = new File(server.root, "uploads/" + AppServer.USER + "/imei_Dostawa_2024-01-02 10:00:00.mobic");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        assertEquals("1", helper.deleteRemoteFile(AppServer.USER, "imei_Dostawa_", "2024-01-02 10:00:00"));
        assertFalse(old.exists());
    }

    @Test
    public void productFileDateComesFromLastModifiedOrMdtmAndDecidesTheDataAge() throws Exception {
        // The same timestamp is later set on the FTP file, so both sources are checked against one
        // value.
        long time = 1700000000000L;
        File http = new File(server.root, "files/" + AppServer.USER + "/dane.mobic");
        http.getParentFile().mkdirs();
        Files.write(http.toPath(), new byte[]{1});
        assertTrue(http.setLastModified(time));
        // The HTTP date is expected in the local time zone, unlike the FTP date below.
        assertEquals(new LocalDateTime(time), helper.getRemoteDate());
        AppUtils.setPref(activity, PrefKeys.LAST_LOOKUP_DATE, "2024-01-01 00:00:00");
        assertEquals(activity.getString(StringIds.OUTDATED_DATA), helper.checkDataAge("dane.mobic"));
        // The remote file does not change between the two checkDataAge calls, so only the stored
        // LAST_LOOKUP_DATE decides the answer.
        AppUtils.setPref(activity, PrefKeys.LAST_LOOKUP_DATE, "2023-01-01 00:00:00");
        assertNull(helper.checkDataAge("dane.mobic"));

        // With SERVER_ENABLED the date comes over FTP, and no dane.txt exists yet, so
        // NO_REMOTE_DATA is returned.
        AppUtils.setPref(activity, PrefKeys.SERVER_ENABLED, true);
        assertEquals(activity.getString(StringIds.NO_REMOTE_DATA), helper.checkDataAge("dane.mobic"));
        File ftp = new File(server.ftpHome(), "dane.txt");
        Files.write(ftp.toPath(), new byte[]{1});
        assertTrue(ftp.setLastModified(time));
        // MDTM gives the time in UTC.
        assertEquals(new LocalDateTime(time, DateTimeZone.UTC), helper.getRemoteDate());
    }

    @Test
    public void versionCheckHandsANewerAppToTheInstaller() throws Exception {
        // With no app published, the check reports that the app is up to date.
        helper.checkVersion(activity, true, "mobic.com.dormezo.fileprovider");
        idle();
        assertEquals(activity.getString(StringIds.update_up_to_date), shownMessage());

        byte[] apk = {1, 2, 3};
        // Publishes version code 2, named 2.0, with three bytes as its package.
        server.publishApp(2, "2.0", apk);
        helper.checkVersion(activity, true, "mobic.com.dormezo.fileprovider");
        idle();
        // The newer package is saved as update.apk in the external files folder. It is then passed
        // to an install intent whose URI uses the authority given to checkVersion.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("mobic.com.dormezo.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "update.apk").toPath()));
    }

    private void invoiceWithTwoLines() {
        // This invoice's two lines, 2 at 3.50 and 1 at 1.25, are what LINES expects after an
        // upload.
        Document invoice = new InvoiceFactory(activity).createInvoice("Dostawa 1/2", DocumentType.FAKTURA);
        DocumentLineService lines = new DocumentLineService(activity);
        lines.addLineDetailed(product, invoice.getId(), null, "2", "3.50");
        lines.addLineDetailed(product, invoice.getId(), null, "1", "1.25");
    }

    private static void idle() {
        // With the direct executor the network part has already finished, so only the work posted
        // back to the main thread is left to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownMessage() {
        // A dialog with an android.R.id.message view must have been shown, otherwise the lookup or
        // the cast fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
