/*
 * Encodes text as a PDF417 symbol in a BitMatrix. encode() checks the format, reads hints into a
 * zxing PDF417 encoder and defaults to error correction 2 and a margin of 30. encodeScaled() then
 * builds the symbol, rotates it when its orientation differs from the requested width and height,
 * and scales it to fit. buildBitMatrix() copies the byte rows into a cleared BitMatrix with a
 * blank border.
 */
package pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

public final class PDF417Writer implements Writer {

    /**
     * @param matrix encode matrix
     * @param border number of empty rows and columns to add around the BitMatrix.
     * @return BitMatrix representation of code.
     */
    private static BitMatrix buildBitMatrix(byte[][] matrix, int border) {
        // matrix must have at least one row, and every row must be as long as row 0.
        int lineCount = matrix.length;
        int widthCount = matrix[0].length;
        int height = lineCount + border * 2;
        int width = widthCount + border * 2;
        // For 3 lines of 10 with border 2, the result is 14 wide and 7 tall.
        BitMatrix bitmatrix = new BitMatrix(width, height);
        bitmatrix.clear();
        // Rows are written bottom-up, starting at the last row inside the border. With height 7
        // and border 2, matrix row 0 lands at y 4 and row 2 at y 2.
        int n = bitmatrix.getHeight() - border - 1;
        for (int i = 0; i < lineCount; i++) {
            byte[] lineBuffer = matrix[i];
            //converting matrix one line
            for (int j = 0; j < widthCount; j++) {
                // Only the value 1 sets a bit. Any other byte stays blank.
                if (lineBuffer[j] == 1) {
                    bitmatrix.set(j + border, n);
                }
            }
            n--;
        }

        return bitmatrix;
    }

    /**
     * Takes encoder, accounts for width/height, and retrieves bit matrix
     */
    private static BitMatrix encodeScaled(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {

        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // A first render at scale 1 by 4, used to learn the symbol's shape.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotates when the requested area is taller than wide but the symbol is not, or the other
        // way round. For example, a 100x300 request with a 200-column by 50-row symbol rotates it.
        if ((height > width) != (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // Integer division picks the largest whole scale that fits both sides. With width 400 over
        // 100 columns and height 200 over 60 rows, the scale is min(4, 3) = 3.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;
        if (scale > 1) {
            // Re-renders at scale by 4*scale to keep the 1:4 module ratio. The fresh matrix is
            // unrotated, so the rotation has to be applied again.
            originalScale = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) { originalScale = rotateMatrix(originalScale); }
            return buildBitMatrix(originalScale, margin);
        }
        // At scale 0 or 1 the 1-by-4 matrix is used as is, so the result can be larger than the
        // requested size.
        return buildBitMatrix(originalScale, margin);
    }

    private static byte[][] rotateMatrix(byte[][] matrix) {
        // Row and column counts swap. Row y becomes column rows-1-y, so in a 2-row matrix row 0
        // becomes the last column.
        byte[][] returnMatrix = new byte[matrix[0].length][matrix.length];
        for (int y = 0; y < matrix.length; y++) {
            int offset = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x++) {
                returnMatrix[x][offset] = matrix[y][x];
            }
        }
        return returnMatrix;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                   Map<EncodeHintType, ?> hints) throws WriterException {
        // Any format other than PDF_417 is rejected before any encoding work.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();
        int errorCorrectionLevel = 2;
        int margin = 30;
        // Hint values are read through toString, so strings or boxed values both work. Bad
        // numbers, enum names or charset names throw. The dimensions hint must be a Dimensions.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // This hint is cast directly, so it must be a Dimensions object.
                final Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                // The encoder takes these limits in the order maxCols, minCols, maxRows, minRows.
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }
        // margin becomes the border width in buildBitMatrix on every side.
        return encodeScaled(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

}
