/*
 * Checks AdaptiveBinarizer and CharsetDetector. The binarizer test builds a 64 by 64 grey gradient
 * with dark stripes and checks where the black matrix puts black. The encoding tests cover UTF-8,
 * Latin-1 and Shift_JIS bytes and the effect of a charset hint. A child JVM started with an SJIS
 * file.encoding shows that the platform default changes the answer for ambiguous bytes.
 */
package app.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class DecodeTest {
    /** Latin-1 "aàA", which is also one Shift_JIS double-byte character after "a". */
    private static final byte[] AMBIGUOUS = {'a', (byte) 0xE0, 'A'};

    @Test
    public void blackMatrixFollowsLocalBrightness() throws Exception {
        // Light rises from 40 on the left to 229 on the right. Stripes 100 darker, 2 px wide, stand
        // on the right half, brighter than the left background, yet only the stripes come out black.
        int[] pixels = new int[64 * 64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Stripe pixels lie in x 40 to 55 and y 16 to 47. The test x / 2 % 2 == 0 picks
                // columns 40-41, 44-45, 48-49 and 52-53, so each dark stripe is 2 px wide with a 2
                // px gap.
                boolean stripe = x >= 40 && x < 56 && y >= 16 && y < 48 && x / 2 % 2 == 0;
                // At x = 44 a stripe pixel is 40 + 132 - 100 = 72. Background is 178 at x = 46 and
                // 100 at x = 20.
                int lum = 40 + 3 * x - (stripe ? 100 : 0);
                // The grey value is packed as opaque ARGB, with the same byte in red, green and
                // blue.
                pixels[y * 64 + x] = 0xFF000000 | lum << 16 | lum << 8 | lum;
            }
        }
        BitMatrix black = new AdaptiveBinarizer(new RGBLuminanceSource(64, 64, pixels)).getBlackMatrix();
        // Columns 44 and 45 form one stripe, and row 30 lies inside the stripe rows.
        assertTrue(black.get(44, 30) && black.get(45, 30));
        // Column 46 is the gap just after that stripe.
        assertFalse(black.get(46, 30));
        // Left background at 100 stays white, though it is darker than the 178 gap that also stays
        // white.
        assertFalse(black.get(20, 30));
        // Column 44 is a stripe column, but row 10 is above the stripes, so this pixel is plain
        // background at 172.
        assertFalse(black.get(44, 10));
    }

    @Test
    public void guessesEncodingAndHonoursHint() {
        // The expected values are the detector's own names, UTF8, ISO8859_1 and SJIS, not Java's
        // canonical charset names.
        assertEquals("UTF8", CharsetDetector.guessEncoding("zażółć".getBytes(StandardCharsets.UTF_8), null));
        assertEquals("ISO8859_1", CharsetDetector.guessEncoding(
                "Café crème brûlée".getBytes(StandardCharsets.ISO_8859_1), null));
        assertEquals("SJIS", CharsetDetector.guessEncoding("テスト文字".getBytes(Charset.forName("Shift_JIS")), null));
        // This expectation holds under the test JVM's own default charset; Probe below gets a
        // different answer under an SJIS default.
        assertEquals("ISO8859_1", CharsetDetector.guessEncoding(AMBIGUOUS, null));
        // A CHARACTER_SET hint is returned as given, even for bytes the detector alone reads as
        // ISO8859_1.
        assertEquals("windows-1250", CharsetDetector.guessEncoding(AMBIGUOUS,
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "windows-1250")));
    }

    /** Under a Shift_JIS platform encoding, bytes valid as both are taken as Shift_JIS. */
    @Test
    public void shiftJisPlatformPrefersShiftJis() throws Exception {
        // The child uses the same java binary as this test, found under java.home.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // -Dfile.encoding=SJIS sets the child's default charset. Reusing the class path lets it
        // load Probe and CharsetDetector.
        Process process = new ProcessBuilder(java, "-Dfile.encoding=SJIS", "-cp",
                System.getProperty("java.class.path"), Probe.class.getName()).redirectErrorStream(true).start();
        // The output is read to end of stream before waitFor, so a full pipe cannot block the
        // child. Because stderr is merged in, a stack trace would also fail the text check.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        assertEquals(0, process.waitFor());
        // The first word is Java's name for the default charset, the second the detector's answer.
        assertEquals("Shift_JIS SJIS", out.toString("US-ASCII").trim());
    }

    /**
     * Public and static with a main method, so the child JVM can start it by class name.
     */
    public static final class Probe {
        public static void main(String[] args) {
            System.out.print(Charset.defaultCharset().name() + " " + CharsetDetector.guessEncoding(AMBIGUOUS, null));
        }
    }
}
