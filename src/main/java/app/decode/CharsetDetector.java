package app.decode;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.DecodeHintType;

/**
 * Detect charset
 */
public final class CharsetDetector {
    
    /**
     * Read once when the class loads; also the result when no encoding fits.
     */
    private static final String defaultEncoding = Charset.defaultCharset().name();

    /**
     * Under these platform encodings, any input still valid as SJIS is reported as SJIS unless
     * UTF-8 matched first.
     */
    private static final boolean isShiftJisLocale = 
            "Shift_JIS".equalsIgnoreCase(defaultEncoding) || "EUC-JP".equalsIgnoreCase(defaultEncoding);

    /**
     * @param rawBytes byte data of text
     * @param hints decode hints; a given character set is returned as is
     * @return the probably correct encoding, or the platform encoding if none fits
     */
    public static String guessEncoding(byte[] rawBytes, Map<DecodeHintType,?> hints) {
        // A CHARACTER_SET hint overrides all detection; a null hints map is allowed.
        if (hints != null) {
            if (hints.containsKey(DecodeHintType.CHARACTER_SET)) {
                return hints.get(DecodeHintType.CHARACTER_SET).toString();
            }
        }

        int length = rawBytes.length;
        boolean canBeUtf8 = true;
        boolean canBeSjisOrGb2312 = true;
        boolean canBeLatin1 = true;

        // Input starts with the UTF-8 byte order mark
        boolean utf8Bom = rawBytes.length > 3
                && rawBytes[0] == (byte) 0xEF && rawBytes[1] == (byte) 0xBB && rawBytes[2] == (byte) 0xBF;

        // Maximum consecutive count of Double-byte chars (sjis coding)
        int maxConsecutiveMDB = 0;
        // Maximum consecutive count of single-byte katakana chars (sjis coding)
        int maxConsecutiveKatakana = 0;

        int expectOtherSjisBytes = 0;

        int utf8BytesLeft = 0;

        // UTF8
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisCharsCount = 0;
        int consecutiveMDB = 0;
        int consecutiveKatakana = 0;
        int latin1HighValueCount = 0;

        int i = 0;
        // Scanning stops early once all three candidates are ruled out.
        while (i < length && (canBeLatin1 || canBeSjisOrGb2312 || canBeUtf8)) {
            int value = rawBytes[i] & 0xFF;

            // UTF-8
            if (canBeUtf8) {
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) != 0) { // Trailing bytes should all look like 1xxx xxxx
                        --utf8BytesLeft;
                    } else {
                        canBeUtf8 = false;
                    }
                } else if ((value & 0x80) != 0) {
                    // A lead byte 110xxxxx expects one continuation byte, 1110xxxx two and
                    // 11110xxx three; 0xE3, for example, leaves two pending.
                    if ((value & 0x40) != 0) {
                        ++utf8BytesLeft;
                        // 2-bytes Char
                        if ((value & 0x20) == 0) {
                            ++utf2BytesChars;
                        } else {
                            ++utf8BytesLeft;
                            // 3-bytes Char
                            if ((value & 0x10) == 0) {
                                ++utf3BytesChars;
                            } else {
                                ++utf8BytesLeft;
                                // 4-bytes Char
                                if ((value & 0x08) == 0) {
                                    ++utf4BytesChars;
                                } else {
                                    // More than 4 bytes, not supported by UTF8
                                    canBeUtf8 = false;
                                }
                            }
                        }
                    } else {
                        // A continuation byte without a leading byte
                        canBeUtf8 = false;
                    }
                }
            }
            // Latin-1
            if (canBeLatin1) {
                // Bytes 0x80 to 0x9F are C1 control codes, not printable Latin-1 characters.
                if ((value > 127) && (value < 160)) {
                    canBeLatin1 = false;
                } else if ((value > 159)) {
                    // Counts 0xA0 to 0xBF and the multiplication and division signs; their share
                    // decides between SJIS and ISO8859_1 below.
                    if ((value < 192) || value == 215 || value == 247) {
                        ++latin1HighValueCount;
                    }
                }
            }
            // SJIS
            if (canBeSjisOrGb2312) {
                if (expectOtherSjisBytes > 0) {
                    // Trailing bytes of double-byte characters must be in the range 0x40 to 0xFC, except 0x7F
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeSjisOrGb2312 = false;
                    } else {
                        --expectOtherSjisBytes;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    // 0x80, 0xA0 and bytes above 0xEF cannot start an SJIS character.
                    canBeSjisOrGb2312 = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    // Single-byte katakana
                    ++sjisCharsCount;
                    ++consecutiveKatakana;
                    if (consecutiveKatakana > maxConsecutiveKatakana) {
                        maxConsecutiveKatakana = consecutiveKatakana;
                        consecutiveKatakana = maxConsecutiveKatakana;
                    }
                    consecutiveMDB = 0;
                } else if (value > 0x7F) {
                    // Leading byte of a double-byte character
                    ++expectOtherSjisBytes;
                    ++consecutiveMDB;
                    if (consecutiveMDB > maxConsecutiveMDB) {
                        maxConsecutiveMDB = consecutiveMDB;
                        consecutiveMDB = maxConsecutiveMDB;
                    }
                    consecutiveKatakana = 0;
                } else {
                    consecutiveMDB = 0;
                    consecutiveKatakana = 0;
                }
            }
            ++i;
        }
        // A multi-byte sequence cut off by the end of the input rules out UTF-8.
        if (canBeUtf8 && utf8BytesLeft > 0) {
            canBeUtf8 = false;
        }
        // A double-byte character missing its second byte rules out SJIS.
        if (canBeSjisOrGb2312 && expectOtherSjisBytes > 0) {
            canBeSjisOrGb2312 = false;
        }
        // Plain ASCII passes every UTF-8 check but is reported as UTF8 only with a BOM; otherwise
        // it falls through to the Latin-1 branches.
        if (canBeUtf8 && (utf8Bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        } else if (canBeSjisOrGb2312 && (isShiftJisLocale || 
                maxConsecutiveKatakana >= 3 || maxConsecutiveMDB >= 3)) {
            return "SJIS";
        } else if (canBeLatin1 && canBeSjisOrGb2312) {
            // If such high values make up 10% or more of the input, SJIS is chosen: 2 of 20 bytes
            // is enough, since 2 * 10 >= 20. An empty array also returns SJIS here, since 0 >= 0.
            if (maxConsecutiveKatakana == 2 && sjisCharsCount == 2 || latin1HighValueCount * 10 >= length) {
                return "SJIS";
            }
            return "ISO8859_1";
        } else if (canBeLatin1) {
            return "ISO8859_1";
        } else if (canBeSjisOrGb2312) {
            return "SJIS";
        } else if (canBeUtf8) {
            return "UTF8";
        }
        // Otherwise, we take a wild guess with platform encoding
        return defaultEncoding;
    }
    
}
