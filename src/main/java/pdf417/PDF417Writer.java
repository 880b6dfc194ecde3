package pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import o3.e_2;

import p2.a_2;
import p2.g_2;
import p2.t_2;
import p2.u_2;

public final class PDF417Writer implements t_2 {

    /**
     * @param matrix encode matrix
     * @param border number of empty rows and columns to add around the BitMatrix.
     * @return BitMatrix representation of code.
     */
    private static x2.b_2 buildBitMatrix(byte[][] matrix, int border) {
        // The matrix must have at least one row. Width is taken from the first row, and every row
        // must be at least that long.
        int lineCount = matrix.length;
        int widthCount = matrix[0].length;
        int length = lineCount + border * 2;
        int rowCount = widthCount + border * 2;
        // The first argument is the width, despite the names. For 3 lines of 10 with border 2, the
        // result is 14 wide and 7 tall.
        x2.b_2 bitmatrix = new x2.b_2(rowCount, length);
        bitmatrix.b();
        // Filling starts at the lowest row inside the border and moves up, so the first matrix
        // line ends up at the bottom. With height 7 and border 2, lines go to rows 4, 3, 2.
        int n = bitmatrix.h() - border - 1;
        for (int i = 0; i < lineCount; i++) {
            byte[] lineBuffer = matrix[i];
            //converting matrix one line
            for (int j = 0; j < widthCount; j++) {
                if (lineBuffer[j] == 1) {
                    bitmatrix.m(j + border, n);
                }
            }
            n--;
        }

        return bitmatrix;
    }

    /**
     * Takes encoder, accounts for width/height, and retrieves bit matrix
     */
    private static x2.b_2 encodeScaled(e_2 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws u_2 {

        encoder.e(contents, errorCorrectionLevel);
        // Rendered at scale 1, with modules four times taller than wide, only to learn the
        // symbol's shape.
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean rotated = false;
        // Rotate when exactly one of "requested taller than wide" and "symbol taller than wide"
        // holds.
        if ((height > width) != (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // The scale is the smaller whole fit. Width 400 over 100 columns gives 4 and height 200
        // over 30 rows gives 6, so 4 is used.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;
        // At scale 0 or 1 the unscaled matrix is used, even if it is larger than requested.
        if (scale > 1) {
            originalScale = encoder.f().b(scale, scale << 2);
            // The re-render comes back in the encoder's orientation, so it must be rotated again.
            if (rotated) { originalScale = rotateMatrix(originalScale); }
            return buildBitMatrix(originalScale, margin);
        }
        return buildBitMatrix(originalScale, margin);
    }

    /**
     * Rotates 90 degrees clockwise: row y becomes column rows-1-y.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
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
    public x2.b_2 a(String contents, a_2 format, int width, int height,
                                   Map<g_2, ?> hints) throws u_2 {
        if (format != a_2.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        e_2 encoder = new e_2();
        // Defaults are error correction 2 and a 30-module border. The border is added after
        // scaling.
        int errorCorrectionLevel = 2;
        int margin = 30;
        // Hint values are read through toString, so strings or boxed values both work. Bad
        // numbers, enum names or charset names throw. The dimensions hint must be an o3.d_2.
        if (hints != null) {
            if (hints.containsKey(g_2.PDF417_COMPACT)) {
                encoder.h(Boolean.valueOf(hints.get(g_2.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(g_2.PDF417_COMPACTION)) {
                encoder.i(o3.c_2.valueOf(hints.get(g_2.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(g_2.PDF417_DIMENSIONS)) {
                final o3.d_2 dimensions = (o3.d_2) hints.get(g_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }
            if (hints.containsKey(g_2.MARGIN)) {
                margin = Integer.parseInt(hints.get(g_2.MARGIN).toString());
            }
            if (hints.containsKey(g_2.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(g_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(g_2.CHARACTER_SET)) {
                encoder.k(Charset.forName(hints.get(g_2.CHARACTER_SET).toString()));
            }
        }
        return encodeScaled(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

}
