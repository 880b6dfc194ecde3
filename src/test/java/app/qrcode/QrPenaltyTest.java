/*
 * Checks QrPenalty's four mask penalty rules and its mask bit test. It uses small matrices built
 * from row strings, where '1' is a dark module.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;

public class QrPenaltyTest {
    private static ByteMatrix rows(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                matrix.set(x, y, rows[y].charAt(x) == '1');
            }
        }
        return matrix;
    }

    @Test
    public void computesMaskPenalties() {
        ByteMatrix dark = rows("1111", "1111", "1111", "1111");
        // Runs of 4 stay below the length of 5 that the run penalty needs.
        assertEquals(0, QrPenalty.penaltyRuns(dark));
        // A 4 by 4 dark matrix holds 3 × 3 = 9 overlapping 2 by 2 blocks at 3 points each, 27 in
        // all.
        assertEquals(9 * 3, QrPenalty.penaltyBlocks(dark));
        // All dark is 50 percentage points from half, 10 points per 5 %, giving 100.
        assertEquals(100, QrPenalty.penaltyBalance(dark));

        // a run of 6 costs 3 + 1, in a row and in a column
        assertEquals(4, QrPenalty.penaltyRuns(rows("111111")));
        assertEquals(4, QrPenalty.penaltyRuns(rows("0", "0", "0", "0", "0", "0")));

        // a finder-like 1011101 after four light modules
        ByteMatrix finder = rows("00001011101");
        // The one finder-like pattern in this row costs 40.
        assertEquals(40, QrPenalty.penaltyFinderPatterns(finder));
        assertEquals(0, QrPenalty.penaltyBlocks(finder));

        // The answers match mask 0 as x + y even, mask 2 as x divisible by 3 and mask 4 as y / 2 +
        // x / 3 even, with x given before y.
        assertTrue(QrPenalty.isMaskBitSet(0, 1, 1));
        assertFalse(QrPenalty.isMaskBitSet(0, 1, 0));
        assertTrue(QrPenalty.isMaskBitSet(2, 3, 5));
        assertFalse(QrPenalty.isMaskBitSet(4, 3, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnknownMask() {
        // Masks run from 0 to 7, so 8 is refused.
        QrPenalty.isMaskBitSet(8, 0, 0);
    }
}
