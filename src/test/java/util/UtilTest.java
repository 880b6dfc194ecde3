/*
 * Tests helpers from util: barcode check digits, parsing of dates and decimals, and an
 * encrypt-then-decrypt round trip with FileCipher. The round trip checks that the plaintext does
 * not show in the encrypted bytes and comes back unchanged.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.LocalDateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksumsOfEachCodeKind() {
        // Weights 1 and 3 alternate from the left over 590123412345, summing to 83, and (10 - 83 %
        // 10) % 10 = 7 matches the last digit. Ending in 8 must fail.
        assertTrue(ChecksumValidator.isEan13("5901234123457"));
        assertFalse(ChecksumValidator.isEan13("5901234123458"));
        assertTrue(ChecksumValidator.isEan8("96385074"));
        assertTrue(ChecksumValidator.isUpcA("036000291452"));
        // For 14 digits the weights start at 3 over 1590123412345, summing to 86, so the check
        // digit is 4. Ending in 5 must fail.
        assertTrue(ChecksumValidator.isGtin14("15901234123454"));
        assertFalse(ChecksumValidator.isGtin14("15901234123455"));
        // A non-digit inside the code makes it invalid even at the right length.
        assertFalse(ChecksumValidator.isEan13("59012341234x7"));
    }

    @Test
    public void valuesAreParsedAndFormatted() {
        // The compact form is year, month, day, hour, minute and second with no separators.
        assertEquals(new LocalDateTime(2024, 3, 15, 12, 34, 56), ValueFormatter.parseLocalDateTime("20240315123456"));
        // Leading spaces and a space used as thousands separator are ignored, and a comma is read
        // as the decimal point.
        assertEquals(0, new BigDecimal("1234.5").compareTo(ValueFormatter.parseDecimal(" 1 234,5")));
        // Text that is not a number gives back the supplied default instead of throwing.
        assertEquals(BigDecimal.ONE, ValueFormatter.parseDecimalOrDefault("abc", BigDecimal.ONE));
    }

    @Test
    public void fileCipherRoundTrip() throws Exception {
        File plain = folder.newFile("dane.txt");
        File encrypted = new File(folder.getRoot(), "dane.mobic");
        File decrypted = new File(folder.getRoot(), "out.txt");
        Files.write(plain.toPath(), "5901234123457;Mleko".getBytes(StandardCharsets.UTF_8));
        String key = FileCipher.buildKey("jan");

        FileCipher.encryptFile(encrypted.getPath(), plain.getPath(), key);
        FileCipher.decryptFile(decrypted.getPath(), encrypted.getPath(), key);

        // buildKey turns the name into a 16-character key.
        assertEquals(16, key.length());
        // ISO-8859-1 maps every byte to one char, so this searches the raw encrypted bytes for the
        // plaintext word.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1).contains("Mleko"));
        assertEquals("5901234123457;Mleko", new String(Files.readAllBytes(decrypted.toPath()), StandardCharsets.UTF_8));
    }
}
