/*
 * Tests QR encoding and decoding with QrCodeWriter and QrCodeReader over an image built from the
 * matrix. It checks the placement of the code inside the requested size, a pure-barcode decode and
 * a decode that has to find the code. A picture with no code in it must fail. image() is shared
 * with the PDF417 test.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.decode.AdaptiveBinarizer;

public class QrCodeTest {
    /**
     * Each set module becomes one opaque black pixel and each clear one opaque white. The pixels
     * go to RGBLuminanceSource, and AdaptiveBinarizer turns them back into bits for the reader.
     */
    public static BinaryBitmap image(BitMatrix matrix) {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new AdaptiveBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void encodedTextDecodesBackPureAndDetected() throws Exception {
        String text = "Dokument FV/12/2024";
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, "M");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix code = new QrCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120, hints);
        // 25 modules + 2 * 2 margin = 29, scaled 4x to 100 px and centred in 120: code starts at 10
        assertEquals(120, code.getWidth());
        // Going by the numbers above, the first dark pixel is at x = 10.
        assertEquals(10, code.getTopLeftOnBit()[0]);
        // The last row of the 100 px block is 10 + 100 - 1 = 109.
        assertEquals(109, code.getBottomRightOnBit()[1]);

        // With PURE_BARCODE the reader takes the modules from an unrotated, margin-bounded image
        // without locating finder patterns, which is why no result points come back.
        Result pure = new QrCodeReader().decode(image(code),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        assertEquals(text, pure.getText());
        assertEquals(0, pure.getResultPoints().length);
        assertEquals("M", pure.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // Without the hint the reader must find the code first; the byte segments appear in the
        // metadata of this result.
        Result detected = new QrCodeReader().decode(image(code));
        assertEquals(text, detected.getText());
        assertEquals(BarcodeFormat.QR_CODE, detected.getBarcodeFormat());
        assertNotNull(detected.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS));
    }

    @Test(expected = NotFoundException.class)
    public void imageWithoutCodeFails() throws Exception {
        // A plain 30 by 30 dark square in an 80 by 80 image has no finder patterns, so decoding
        // must throw NotFoundException.
        BitMatrix blank = new BitMatrix(80, 80);
        blank.setRegion(20, 20, 30, 30);
        new QrCodeReader().decode(image(blank));
    }
}
