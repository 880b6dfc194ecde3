package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbemex.activity.R;
import com.calbemex.activity.ustawienia.zebra.ZebraListConfigurationActivity;
import com.calbemex.controller.DownloadLookupService;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.dao.DatabaseManager;
import app.dao.GoodsDao;
import app.model.Product;
import app.retail.ProductDataService;
import common.ChoiceItem;
import common.PrinterSettingBase;
import hosts.AppServer;
import printconnect.PrintConnectService;
import res.ViewIds;
import util.FileCipher;

/**
 * What the app's tests share: each starts with a fresh database, and the server stand-in that a
 * test starts is stopped after it.
 */
public abstract class AppTest {

    /**
     * TemporaryFolder makes a new folder before each test and deletes it afterwards, so the
     * server's files and other temporary files never carry over to the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read once when each test instance is made; every DAO and service in these tests is given
     * this context.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until startServer runs, which is why tearDown checks it.
     */
    protected AppServer server;

    @After
    public void tearDown() {
        // Tests that never call startServer leave server null and skip the stop.
        if (server != null) {
            server.stop();
        }
        // Both static handles are reset so nothing from this test's database reaches the next test
        // through them.
        DatabaseManager.helper = null;
        DatabaseManager.database = null;
    }

    protected void startServer() throws Exception {
        // Each call asks for a folder named server, and TemporaryFolder throws if that folder
        // already exists, so call this once per test.
        server = AppServer.start(folder.newFolder("server"));
    }

    /** Stores the products in the product list. */
    protected void store(Product... products) {
        GoodsDao goods = new GoodsDao(context);
        // open must come before upsert and close after the loop, so every product goes through one
        // open DAO.
        goods.open();
        for (Product product : products) {
            goods.upsert(product);
        }
        goods.close();
    }

    /** Runs the main looper until done, while background work finishes. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds of real time. Each pass sleeps at least 10 ms, so there are
        // at most about 2000 passes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused looper's virtual clock on by 20 ms and runs what is due, so
            // tasks posted with a short delay also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // done is checked only after the looper has run, so a result that a background thread
            // posts back counts in the same pass.
            if (done.call()) {
                return;
            }
            // The real sleep gives background threads time to work, which advancing the looper's
            // virtual clock does not.
            Thread.sleep(10);
        }
        // Reached only when done never returned true within 20 seconds; an exception thrown by
        // done propagates instead.
        fail("not done");
    }

    /** Enters the code in the scan page's code field as a wedge scanner does, ending with Enter. */
    protected static void scan(Activity pager, String code) {
        EditText field = pager.findViewById(R.id.etKod);
        field.setText(code);
        // Both a down and an up Enter event are dispatched, as a full key press delivers them.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Running the looper here lets the work that the key handling posted finish before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list page's results once the search typed on it has finished. */
    protected static ListView waitForSearch(Activity pager) throws InterruptedException {
        View progress = pager.findViewById(R.id.progressbar_loading);
        // The condition i == 0 forces at least one 50 ms sleep even if the progress bar is not
        // shown yet, because the search may start after the typed text. After that the loop waits
        // while the bar is visible, for up to 100 passes, about five seconds. The list is returned
        // even if the bar is still showing.
        for (int i = 0; i < 100 && (i == 0 || progress.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager.findViewById(R.id.listView);
    }

    /** Puts the product file on the server stand-in's HTTP folder of the user. */
    protected File onHttp(String name, String text) throws Exception {
        // The file lands at server.root/files/<USER>/name, so startServer must have run first.
        File file = new File(server.root, "files/" + AppServer.USER + "/" + name);
        file.getParentFile().mkdirs();
        // The text is encoded as Windows-1250, where each Polish letter is one byte; read below
        // decodes UTF-8, so it does not reverse this.
        Files.write(file.toPath(), text.getBytes("Windows-1250"));
        return file;
    }

    /** Puts the product file on the server stand-in as dane.mobic, encrypted with the user's key. */
    protected void onHttpEncrypted(String text) throws Exception {
        // The plain file's folder decides where dane.mobic is written, so both files end up side
        // by side in the user's HTTP folder.
        File plain = onHttp("plain.txt", text);
        // The target path comes first and the source second. The key is built from the user name,
        // as in the matching decryptFile call in TransferTest.
        FileCipher.encryptFile(new File(plain.getParentFile(), "dane.mobic").getPath(), plain.getPath(),
                FileCipher.buildKey(AppServer.USER));
    }

    /** The product-file import, started directly: the Tools row stops at the licence check. */
    protected static void runImport() throws Exception {
        // create runs onCreate, then startCommand(0, 1) delivers one start with flags 0 and start
        // id 1.
        ServiceController<DownloadLookupService> service =
                Robolectric.buildService(DownloadLookupService.class).create().startCommand(0, 1);
        // shutdown lets queued tasks finish but takes no new ones. awaitTermination then waits up
        // to 30 seconds, and the assertTrue fails the test if the work has not ended by then.
        DownloadLookupService.executor.shutdown();
        assertTrue(DownloadLookupService.executor.awaitTermination(30, TimeUnit.SECONDS));
        // This idle runs what the finished tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // As the system does, a service that stopped itself is destroyed with its foreground notice.
        if (shadowOf(service.get()).isStoppedBySelf()) service.destroy();
    }

    /**
     * Stores a print template with its fields (name and value pairs); a value starting with
     * "barcode" is printed as a barcode.
     */
    protected ChoiceItem template(String fileName, String... fields) {
        ProductDataService service = new ProductDataService(context);
        // addReport's result is passed to findReport, which returns the stored template that is
        // then renamed and saved.
        ChoiceItem template = service.findReport(service.addReport());
        template.setFileName(fileName);
        service.updateReport(template);
        // Fields are read in name and value pairs, stepping i by 2. For a, b, c, d, two settings
        // are made: a with b and c with d. An odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            PrinterSettingBase field = service.createSetting(template.getId(), fields[i], fields[i + 1]);
            // The barcode flag is set after the setting is created, so the setting is written a
            // second time through updateSetting.
            if (fields[i + 1].startsWith("barcode")) {
                field.setGenerateBarcode(true);
                service.updateSetting(field);
            }
        }
        return template;
    }

    /** Opens the Zebra template list and leaves it, which records whether templates exist. */
    protected static void visitTemplateList() throws Exception {
        // setup takes the activity through create, start, resume and visible before the wait.
        final ActivityController<ZebraListConfigurationActivity> list =
                Robolectric.buildActivity(ZebraListConfigurationActivity.class).setup();
        // The recycler view becoming visible is taken as the sign that the list has finished
        // loading.
        waitFor(() -> list.get().findViewById(ViewIds.recyclerView).getVisibility() == View.VISIBLE);
        // The activity is paused and stopped but never destroyed, which counts as leaving the
        // list.
        list.pause().stop();
    }

    /** The text of a file the app or a stand-in wrote, in UTF-8. */
    protected static String read(File file) throws Exception {
        // UTF-8 is fixed, so the result does not depend on the JVM's default charset.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** PrintConnect's template files and printed labels, in the app's files folder. */
    protected void setUpPrintConnect() {
        // These are static fields, so they keep their values across tests in one process until
        // another test sets them again.
        PrintConnectService.templatesDir = new File(context.getFilesDir(), "printconnect/templates");
        PrintConnectService.outputDir = new File(context.getFilesDir(), "printconnect/printed");
        PrintConnectService.templatesDir.mkdirs();
    }

    /** Plays PrintConnect's part until the print task has finished on the main thread. */
    protected void runPrinting() throws Exception {
        waitFor(() -> {
            // deliver is called on every pass, so PrintConnect work queued at any time before the
            // dialog closes still gets answered.
            PrintConnectService.deliver(RuntimeEnvironment.getApplication());
            Dialog latest = ShadowDialog.getLatestDialog();
            // Done when the newest dialog is not a ProgressDialog, which also covers no dialog
            // since instanceof is false for null, or when it is no longer showing.
            return !(latest instanceof ProgressDialog) || !latest.isShowing();
        });
    }
}
