/*
 * Scores a QR code matrix against the four mask penalty rules of the QR code standard, where a
 * higher score means a layout that is harder to read: long same-colour runs, 2x2 blocks,
 * finder-like patterns and an uneven dark share. isMaskBitSet gives the eight mask conditions used
 * to flip modules. Cells equal to 1 count as dark, and the helpers treat any other value as light.
 */
package app.qrcode;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * Oblicza kary (penalty N1-N4) dla masek QR.
 */
final class QrPenalty {

    /**
     * Compute penalty N1.
     */
    static int penaltyRuns(ByteMatrix matrix) {
        return penaltyRuns(matrix, true) + penaltyRuns(matrix, false);
    }

    // Generic penalty: rzędy (horizontal=true) lub kolumny (false)
    private static int penaltyRuns(ByteMatrix matrix, boolean horizontal) {
        int firstDim = horizontal ? matrix.getHeight() : matrix.getWidth();
        int secondDim = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int penalty = 0;
        for (int i = 0; i < firstDim; i++) {
            int numSameBitCells = 0;
            // Starting at -1 makes the first cell of each line open a new run.
            int prevBit = -1;
            for (int j = 0; j < secondDim; j++) {
                int bit = horizontal ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    if (numSameBitCells >= 5) {
                        // A run of five scores 3 and each extra cell adds 1, so a run of 7 scores
                        // 5. The same check is repeated after the loop for a run that reaches the
                        // end of the line.
                        penalty += 3 + (numSameBitCells - 5);
                    }
                    numSameBitCells = 1;  // Include the cell itself.
                    prevBit = bit;
                }
            }
            if (numSameBitCells >= 5) {
                penalty += 3 + (numSameBitCells - 5);
            }
        }
        return penalty;
    }

    /**
     * Compute penalty N2.
     */
    static int penaltyBlocks(ByteMatrix matrix) {
        byte[][] a = matrix.getArray();
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < h - 1; y++) {
            byte[] aY = a[y];
            for (int x = 0; x < w - 1; x++) {
                byte tl = aY[x];
                // Every 2x2 square of one colour counts, overlapping ones included, so a solid 3x3
                // area holds four squares and scores 12.
                if (tl == aY[x + 1] && tl == a[y + 1][x] && tl == a[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return penalty * 3;
    }

    /**
     * Compute penalty N3.
     */
    static int penaltyFinderPatterns(ByteMatrix matrix) {
        byte[][] a = matrix.getArray();
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte[] aY = a[y];
                // Looks for dark-light-dark-dark-dark-light-dark across seven cells, horizontally
                // and then vertically from the same start, needing four light cells before or
                // after it; each hit scores 40.
                if (x + 6 < w && aY[x] == 1 && aY[x + 1] == 0 && aY[x + 2] == 1 &&
                        aY[x + 3] == 1 && aY[x + 4] == 1 && aY[x + 5] == 0 && aY[x + 6] == 1 &&
                        (isWhiteRun(aY, x - 4, x) || isWhiteRun(aY, x + 7, x + 11))) {
                    penalty++;
                }
                if (y + 6 < h && a[y][x] == 1 && a[y + 1][x] == 0 && a[y + 2][x] == 1 &&
                        a[y + 3][x] == 1 && a[y + 4][x] == 1 && a[y + 5][x] == 0 && a[y + 6][x] == 1 &&
                        (isWhiteColumnRun(a, x, y - 4, y) || isWhiteColumnRun(a, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        return penalty * 40;
    }

    /**
     * Compute penalty N4.
     */
    static int penaltyBalance(ByteMatrix matrix) {
        byte[][] a = matrix.getArray();
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int numDarkCells = 0;
        for (int y = 0; y < h; y++) {
            byte[] aY = a[y];
            for (int x = 0; x < w; x++) {
                if (aY[x] == 1) {
                    numDarkCells++;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Twice the dark count minus the total is the dark-light difference. It is scaled by 10,
        // divided with integer division and multiplied by 10, so the score is 10 for each full 5%
        // that the dark share lies away from half. For 441 cells with 265 dark: |530 - 441| = 89,
        // then 890 / 441 = 2, giving 20.
        int darkLightDifference = Math.abs((numDarkCells << 1) - numTotalCells);
        return darkLightDifference * 10 / numTotalCells * 10;
    }

    /**
     * Returns true where the mask's formula gives zero, with x as column and y as row; mask
     * numbers outside 0 to 7 throw.
     */
    static boolean isMaskBitSet(int maskPattern, int x, int y) {
        int intermediate, temp;
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                temp = y * x;
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = y * x;
                intermediate = (((temp & 0x1) + (temp % 3)) & 0x1);
                break;
            case 7:
                temp = y * x;
                intermediate = (((temp % 3) + ((y + x) & 0x1)) & 0x1);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    private static boolean isWhiteRun(byte[] row, int from, int to) {
        // Bounds are clipped, so cells beyond the matrix edge count as light, and a range lying
        // wholly outside yields true.
        from = Math.max(from, 0);
        to = Math.min(to, row.length);
        for (int i = from; i < to; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWhiteColumnRun(byte[][] matrix, int columnNumber, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, matrix.length);
        for (int i = from; i < to; i++) {
            if (matrix[i][columnNumber] == 1) {
                return false;
            }
        }
        return true;
    }
}
