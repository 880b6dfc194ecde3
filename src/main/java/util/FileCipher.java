/*
 * Encrypts and decrypts whole files with AES/ECB/PKCS5Padding, streaming 1024-byte chunks, using
 * the UTF-8 bytes of a string as the key. Failures during setup or copying are rethrown as
 * IOException, and the finally blocks close every stream that was opened. buildKey shapes a prefix
 * into a 16-character string.
 */
package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher {
    private static Charset charset = Charset.forName("UTF8");

    /**
     * Reads ciphertext from encFilePath and writes plaintext to decFilePath, output path first.
     * The key string must encode to 16, 24 or 32 bytes, otherwise init throws InvalidKeyException,
     * which reaches the caller as IOException.
     */
    public static void decryptFile(String decFilePath, String encFilePath, String key) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherInputStream cis = null;
        try {
            Key sks = new SecretKeySpec(key.getBytes(charset), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            fis = new FileInputStream(encFilePath);
            fos = new FileOutputStream(decFilePath);
            cis = new CipherInputStream(fis, cipher);

            byte[] b = new byte[1024];
            int i;
            // The stream yields decrypted bytes and -1 at the end; the padding is removed from the
            // final block before it is returned.
            while ((i = cis.read(b)) >= 0) {
                fos.write(b, 0, i);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IOException e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (cis != null) {
                    cis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from closing is rethrown and replaces any exception already
                // leaving the try block.
                throw e;
            }
        }
    }

    /**
     * Reads plaintext from decFilePath and writes ciphertext to encFilePath, again output path
     * first.
     */
    public static void encryptFile(String encFilePath, String decFilePath, String key) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherOutputStream cos = null;
        try {
            Key sks = new SecretKeySpec(key.getBytes(charset), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            fos = new FileOutputStream(encFilePath);
            fis = new FileInputStream(decFilePath);
            cos = new CipherOutputStream(fos, cipher);

            byte[] b = new byte[1024];
            int i;
            while ((i = fis.read(b)) >= 0) {
                cos.write(b, 0, i);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IOException e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            try {
                // cos must close before fos, because closing it runs the cipher's final step and
                // writes the last padded block into fos.
                if (cos != null) {
                    cos.flush();
                    cos.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Prefixes MP and forces the length to 16: prefix 1234 gives ten leading spaces and then
     * MP1234, while a longer result keeps its first 15 characters behind one leading space.
     */
    public static String buildKey(String prefix) {
        String s = "MP" + prefix;
        if (s.length() < 16)
            s = ValueFormatter.padLeft(s, 16);
        else if (s.length() > 16)
            s = ValueFormatter.padLeft(s.substring(0,15), 16);
        return s;
    }

}
