/*
 * Encodes Polish text into a PDF417 matrix, renders it with QrCodeTest.image and decodes it again.
 * The test checks the margin position, that the text survives through UTF-8, and the metadata the
 * reader reports.
 */
package pdf417;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Map;

import qrcode.QrCodeTest;

public class PDF417Test {
    @Test
    public void encodedTextDecodesBackWithMetadata() throws Exception {
        String text = "Etykieta: Zażółć gęślą jaźń 12,50 zł";
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The error correction is given as an Integer and the margin as a String, so the writer
        // must accept either form.
        hints.put(EncodeHintType.ERROR_CORRECTION, 4);
        hints.put(EncodeHintType.MARGIN, "5");
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200, hints);
        // the start pattern's first bar sits right inside the 5-module margin
        assertArrayEquals(new int[] {5, 5}, code.getTopLeftOnBit());

        // QrCodeTest.image turns the matrix into the black-and-white BinaryBitmap the reader
        // takes.
        Result result = new PDF417Reader().decode(QrCodeTest.image(code));
        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
        // The reader reports the level as the string "4", not a number.
        assertEquals("4", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        assertTrue(result.getResultMetadata().get(ResultMetadataType.PDF417_EXTRA_METADATA)
                instanceof com.google.zxing.pdf417.PDF417ResultMetadata);
    }
}
