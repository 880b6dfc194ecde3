/*
 * Converts a bitmap into a ZPL ^GFA graphic field of ASCII hex. rasterize turns each pixel into
 * one bit, packs eight bits into two hex digits and ends each pixel row with a newline, leaving
 * bytesPerRow and totalBytes in fields. When compression is on, compressData rewrites those rows
 * with ZPL run-length codes. toZpl must run rasterize first, since the compression and the field
 * header both read the sizes it leaves. The repeat-code table is static and refilled with the same
 * entries by every constructor.
 */
package zebra.print;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ZplImageEncoder {
    // Sum of the R, G and B components above which a pixel is printed white
    private int threshold = 380;

    /**
     * Off unless setCompress(true) is called; bitmapToZpl turns it on.
     */
    private boolean compress = false;

    /**
     * Set by rasterize; width 10 and height 3 give bytesPerRow 2 and totalBytes 6.
     */
    private int totalBytes;

    private int bytesPerRow;

    // ZPL run-length repeat characters, keyed by repeat count
    private static Map<Integer, String> repeatCodes = new HashMap<Integer, String>();

    public ZplImageEncoder() {
        repeatCodes.put(1, "G");
        repeatCodes.put(2, "H");
        repeatCodes.put(3, "I");
        repeatCodes.put(4, "J");
        repeatCodes.put(5, "K");
        repeatCodes.put(6, "L");
        repeatCodes.put(7, "M");
        repeatCodes.put(8, "N");
        repeatCodes.put(9, "O");
        repeatCodes.put(10, "P");
        repeatCodes.put(11, "Q");
        repeatCodes.put(12, "R");
        repeatCodes.put(13, "S");
        repeatCodes.put(14, "T");
        repeatCodes.put(15, "U");
        repeatCodes.put(16, "V");
        repeatCodes.put(17, "W");
        repeatCodes.put(18, "X");
        repeatCodes.put(19, "Y");
        repeatCodes.put(20, "g");
        repeatCodes.put(40, "h");
        repeatCodes.put(60, "i");
        repeatCodes.put(80, "j");
        repeatCodes.put(100, "k");
        repeatCodes.put(120, "l");
        repeatCodes.put(140, "m");
        repeatCodes.put(160, "n");
        repeatCodes.put(180, "o");
        repeatCodes.put(200, "p");
        repeatCodes.put(220, "q");
        repeatCodes.put(240, "r");
        repeatCodes.put(260, "s");
        repeatCodes.put(280, "t");
        repeatCodes.put(300, "u");
        repeatCodes.put(320, "v");
        repeatCodes.put(340, "w");
        repeatCodes.put(360, "x");
        repeatCodes.put(380, "y");
        repeatCodes.put(400, "z");
    }

    /**
     * Bit 1 marks a dark pixel to print. A row is padded with zero bits to whole bytes, so width
     * 10 gives two groups: the first 8 pixels, then the last 2 followed by six zeros.
     */
    private String rasterize(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        StringBuilder sb = new StringBuilder();

        char[] buffer = {'0', '0', '0', '0', '0', '0', '0', '0'};
        int idx = 0;

        bytesPerRow = width / 8;
        if (width % 8 > 0) {
            bytesPerRow++;
        }
        totalBytes = bytesPerRow * height;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Alpha is ignored; the sum runs from 0 to 765.
                int luminance = ((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF);

                if (luminance > threshold) {
                    buffer[idx] = '0';
                } else {
                    buffer[idx] = '1';
                }
                idx++;

                // Flushing at a row's last pixel keeps bytes from spanning two rows.
                if (idx == 8 || x == width - 1) {
                    sb.append(binaryToHex((new String(buffer))));
                    buffer = new char[]{'0', '0', '0', '0', '0', '0', '0', '0'};
                    idx = 0;
                }
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    // Applies ZPL run-length compression to the hex rows produced by rasterize()
    private String compressData(String data) {
        // A full row holds bytesPerRow * 2 hex digits; a run at least that long covers the whole
        // row.
        final int hexDigitsPerRow = bytesPerRow * 2;
        String compressed = "";

        StringBuilder buf = new StringBuilder();
        char last, current;
        String currentLine = null;
        String lastLine = null;
        int count = 1;
        boolean endOfLine = false;
        // The scan keeps the current run in last and count. A newline emits the pending run, and
        // the character after it starts the next row's run.
        last = data.charAt(0);
        for (int i = 1; i < data.length(); i++) {
            if (endOfLine) {
                last = data.charAt(i);
                endOfLine = false;
                continue;
            }

            current = data.charAt(i);

            if (data.charAt(i) == '\n') {
                endOfLine = true;
                // In ZPL a comma fills the rest of the row with zeros and an exclamation mark with
                // ones, so a row of one repeated 0 or F shrinks to one character.
                if (count >= hexDigitsPerRow && last == '0') {
                    buf.append(",");
                } else if (count >= hexDigitsPerRow && last == 'F') {
                    buf.append("!");
                } else {
                    // Splits the count into a multiple of 20 and a remainder. For example, 47
                    // becomes "h" (40), then "M" (7), then the character; 420 becomes "z" (400),
                    // then "g" (20), as counts add up.
                    if (count > 20) {
                        int multiplier = (count / 20) * 20;
                        int remainder = (count % 20);
                        for (; multiplier > 400; multiplier -= 400) {
                            buf.append(repeatCodes.get(400));
                        }
                        buf.append(repeatCodes.get(multiplier));
                        if (remainder != 0) {
                            buf.append(repeatCodes.get(remainder));
                            buf.append(last);
                        } else {
                            buf.append(last);
                        }
                    } else {
                        buf.append(repeatCodes.get(count));
                        buf.append(last);
                    }
                }

                currentLine = buf.toString();
                // A row encoded the same as the row before is sent as a colon, ZPL's repeat-row
                // code; lastLine keeps the full encoding, so three blank rows give ",::". Rows are
                // joined with no newlines.
                if (currentLine.equals(lastLine)) {
                    compressed = compressed + ":";
                } else {
                    compressed = compressed + buf.toString();
                }
                lastLine = currentLine;

                buf.setLength(0);
                count = 1;
            } else if (last == current) {
                count++;
            } else {
                // A change of character closes the run: for a 3-byte row 0000FF this gives J0,
                // then HF at the row's end.
                if (count > 20) {
                    int multiplier = (count / 20) * 20;
                    int remainder = (count % 20);
                    for (; multiplier > 400; multiplier -= 400) {
                        buf.append(repeatCodes.get(400));
                    }
                    buf.append(repeatCodes.get(multiplier));
                    if (remainder != 0) {
                        buf.append(repeatCodes.get(remainder));
                        buf.append(last);
                    } else {
                        buf.append(last);
                    }
                } else {
                    buf.append(repeatCodes.get(count));
                    buf.append(last);
                }
                count = 1;
                last = data.charAt(i);
            }
        }

        return compressed;
    }

    /**
     * Always two uppercase hex digits: 00001010 is 10 and becomes 0A, while 11110000 becomes F0.
     */
    private String binaryToHex(String s) {
        int dec = Integer.parseInt(s, 2);
        if (dec > 15) {
            return Integer.toString(dec, 16).toUpperCase();
        } else {
            return "0" + Integer.toString(dec, 16).toUpperCase();
        }
    }

    public String toZpl(Bitmap bitmap, Boolean generateHeaders) {
        String dataString = rasterize(bitmap);
        if (compress) {
            dataString = compressData(dataString);
        }

        // Both size values are totalBytes and the row width is bytesPerRow, so rasterize must have
        // run first.
        String zpl = "^GFA," + totalBytes + "," + totalBytes + "," + bytesPerRow + ", " + dataString;

        if (generateHeaders) {
            // Header and footer make a standalone label at origin 0,0; without them the caller
            // sets the position, as fillTemplate does with ^FO.
            String header = "^XA ^FO0,0";
            String footer = "^FS^XZ";

            zpl = header + zpl + footer;
        }

        return zpl;
    }
    public void setThreshold(int level) {
        // Maps a percentage onto the 0 to 765 sum scale through 768: 50 gives 384, and 100 gives
        // 768, above any sum, so every pixel counts as dark.
        threshold = level * 768 / 100;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }
}
