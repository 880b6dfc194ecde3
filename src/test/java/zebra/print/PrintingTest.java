/*
 * Tests label printing through ProductDataService and PrintConnectService. One path goes through
 * ChoiceDialog, where a template and a copy count are picked. Another prints document lines,
 * turning their barcodes into ZPL graphics. The rest cover errors shown to the user and the
 * helpers in ZebraPrintUtils. setUp builds an activity and the service, then prepares
 * PrintConnect, and each test then waits on runPrinting or polls for the progress dialog to go
 * away.
 */
package zebra.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

import app.AppTest;
import app.dialog.ChoiceDialog;
import app.model.DocumentLine;
import app.model.Product;
import app.model.ProductLine;
import app.retail.ProductDataService;
import common.ChoiceItem;
import printconnect.PrintConnectService;
import res.ColorIds;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest extends AppTest {
    private AppCompatActivity activity;
    private ProductDataService service;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        service = new ProductDataService(activity);
        setUpPrintConnect();
    }

    @Test
    public void productLabelGoesToChosenTemplateOncePerCopy() throws Exception {
        template("cena.nlbl", "NAZWA", "name");
        template("polka.nlbl", "NAZWA", "name", "SYMBOL", "symbol");
        // An empty polka.nlbl file is created in PrintConnectService.templatesDir.
        new File(PrintConnectService.templatesDir, "polka.nlbl").createNewFile();
        Product product = new Product();
        product.setName("Mleko 2%");
        product.setSymbol("ML-2");

        ChoiceDialog dialog = new ChoiceDialog(activity, service, product);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(ViewIds.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming before a template is chosen only shows the toast, and the dialog stays open.
        dialog.findViewById(ViewIds.confirm).performClick();
        assertEquals("Wybierz szablon z listy", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Row 1 is the second template, polka.nlbl. With 2 entered as the count, two identical
        // labels are printed, each listing every key mapped to its product value.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ((EditText) dialog.findViewById(ViewIds.input)).setText("2");
        dialog.findViewById(ViewIds.confirm).performClick();
        runPrinting();

        File[] printed = PrintConnectService.printed();
        assertEquals(2, printed.length);
        for (File label : printed) {
            assertEquals("TEMPLATE polka.nlbl\nname=Mleko 2%\nsymbol=ML-2\n", read(label));
        }
    }

    @Test
    public void scrolledChoiceListHighlightsOnlyTheClickedRow() {
        for (int i = 0; i < 30; i++) {
            template("szablon" + i);
        }
        ChoiceDialog dialog = new ChoiceDialog(activity, service, new Product());
        dialog.show();
        ListView list = (ListView) dialog.findViewById(ViewIds.list);
        // After scrolling to 10, child 1 is position 11 and child 2 is position 12.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getFirstVisiblePosition());

        list.performItemClick(list.getChildAt(1), 11, 0);
        list.performItemClick(list.getChildAt(2), 12, 0);

        // Only the last clicked row stays highlighted, so the highlight follows the clicked
        // position and is cleared from the previous row.
        assertEquals(unselected, background(list.getChildAt(1)));
        assertEquals(selected, background(list.getChildAt(2)));
    }

    /**
     * These initializers run when the test object is built, before setUp, so they rely on context
     * already being set by AppTest.
     */
    private final int selected = context.getResources().getColor(ColorIds.selected);
    private final int unselected = context.getResources().getColor(ColorIds.unselected);

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(ViewIds.itemBackground).getBackground()).getColor();
    }

    @Test
    public void documentLinesPrintTheirBarcodeAsGraphicOncePerQuantity() throws Exception {
        ChoiceItem template = template("polka.zpl", "KOD_KRESKOWY", "barcode", "NAZWA", "name");
        File zebra = new File(Environment.getExternalStorageDirectory(), "zebra");
        zebra.mkdirs();
        try (FileWriter zpl = new FileWriter(new File(zebra, "polka.zpl"))) {
            // The barcode and name placeholders stand in ^FD fields, so they are replaced by the
            // template's key mapping.
            zpl.write("^XA\n^FO40,20^ACN,60,30^FB300,1,0,C^FDbarcode^FS\n^FO40,120^A0N,30,30^FDname^FS\n^XZ\n");
        }
        ProductLine butter = line("5901234123457", "Masło", 2);
        ProductLine milk = line("96385074", "Mleko", 1);

        // Butter has quantity 2 and milk 1, which gives three labels; printed[2] is milk's.
        service.handleChoice(null, template, butter, milk);
        runPrinting();

        File[] printed = PrintConnectService.printed();
        assertEquals(3, printed.length);
        String label = read(printed[2]);
        // The barcode field becomes a ^GFA graphic, while the name field keeps its text and the
        // label ends with name=Mleko.
        assertTrue(label, label.startsWith("^XA\n^FO40,20^GFA,"));
        assertTrue(label, label.endsWith("^FO40,120^A0N,30,30^FDname^FS\n^XZ\nname=Mleko\n"));

        // A code that its barcode type cannot encode ends in the error dialog.
        service.handleChoice(null, template, line("12345678", "Chleb", 1));
        runPrinting();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Contents do not pass checksum", message.getText().toString());
    }

    private static ProductLine line(String barcode, String name, int quantity) {
        ProductLine line = new ProductLine(new DocumentLine());
        line.setStock(new BigDecimal(quantity));
        Product product = new Product();
        product.setBarcode(barcode);
        product.setName(name);
        line.setProduct(product);
        return line;
    }

    @Test
    public void printConnectErrorIsShownToTheUser() throws Exception {
        ChoiceItem template = template("brak.nlbl", "NAZWA", "name");

        service.handleChoice(1, template, new Product());
        runPrinting();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // The dialog shows the error text PrintConnect returned, including how many labels were
        // printed.
        assertTrue(message, message.startsWith("Template not found: brak.nlbl; key - labels printed: 0"));
        // The output directory may never have been created when nothing was printed.
        assertEquals(0, PrintConnectService.outputDir.exists() ? PrintConnectService.printed().length : 0);
    }

    @Test
    public void printConnectNotAnsweringEndsInAnError() throws Exception {
        ChoiceItem template = template("cena.nlbl", "NAZWA", "name");
        // answerTimeout is static, so the finally block restores 30000 and later tests keep the
        // normal wait.
        ZebraPrintUtils.answerTimeout = 100;
        try {
            service.handleChoice(1, template, new Product());
            // The progress dialog stays up until printing ends, and it is then replaced by the
            // error dialog.
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        } finally {
            ZebraPrintUtils.answerTimeout = 30000;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Drukowanie nie powiodło się", message.getText().toString());
    }

    @Test
    public void wideGraphicIsCompressedUnderOneHeader() {
        // 8 black dots, then 1792 white ones: "FF", then a run of 448 zeros.
        Bitmap bitmap = Bitmap.createBitmap(1800, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
        }
        // 1800 pixels at 8 per byte give 225 bytes in each row. With one row, the total and the
        // bytes per row are both 225.
        assertEquals("^XA ^FO0,0^GFA,225,225,225, HFzhN0^FS^XZ", ZebraPrintUtils.bitmapToZpl(bitmap, true));
    }

    @Test
    public void barcodeDataGetsItsBarcodeType() {
        assertEquals(BarcodeFormat.EAN_13, ZebraPrintUtils.getBarcodeFormat("5901234123457"));
        assertEquals(BarcodeFormat.EAN_8, ZebraPrintUtils.getBarcodeFormat("96385074"));
        assertEquals(BarcodeFormat.UPC_A, ZebraPrintUtils.getBarcodeFormat("036000291452"));
        // This eight-digit code is taken as UPC-E, while 96385074 above is taken as EAN-8.
        assertEquals(BarcodeFormat.UPC_E, ZebraPrintUtils.getBarcodeFormat("06543217"));
        assertEquals(BarcodeFormat.ITF, ZebraPrintUtils.getBarcodeFormat("10012345678902"));
        assertEquals(BarcodeFormat.CODE_128, ZebraPrintUtils.getBarcodeFormat("ML-2"));
        // Eight letters do not fit any numeric type, so they fall back to CODE_128.
        assertEquals(BarcodeFormat.CODE_128, ZebraPrintUtils.getBarcodeFormat("ABCDEFGH"));
        // Every type chosen above, including CODE_128, is rendered as a ^GFA graphic.
        for (String data : new String[]{"036000291452", "06543217", "10012345678902", "ML-2"}) {
            assertTrue(data, ZebraPrintUtils.barcodeToZpl(data, 200, 40).startsWith("^GFA,"));
        }
    }
}
