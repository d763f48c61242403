/*
 * Resolves a bundle path either to a plain file that exists as given or to an encrypted pair: a
 * JSON sidecar with the suffix .side that names the cipher and carries a signature, and ciphertext
 * with the suffix .s9bin. The constructor sets either plainFile or both side and encryptedFile, or
 * leaves all three null when nothing usable is found, and every other method branches on which of
 * them is set. verifyKey decrypts the first 16 bytes through openDecrypted and compares their MD5
 * digest with the sidecar signature, so a key can be checked before streaming.
 */
package app.bundle.sync;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnotix.android.drm.Side;

import common.Base64Codec;
import common.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class BundleFile {
    public File plainFile;
    public Side side;
    public File encryptedFile;

    /**
     * A plain file wins even when sidecar files also exist. An unreadable sidecar, a parse error,
     * a null result or a failed isValidSide check leaves every field null, so hasFile returns
     * false instead of throwing.
     */
    public BundleFile(File file) {
        if (file.exists()) {
            this.plainFile = file;
            return;
        }

        String filePath = file.getAbsolutePath();

        // The suffixes are appended to the absolute path, so /x/book looks for /x/book.side and
        // /x/book.s9bin, and both must exist.
        File sideFile = new File(filePath + ".side");
        File s9binFile = new File(filePath + ".s9bin");

        if (sideFile.exists() && s9binFile.exists()) {
            Side side = null;

            try (FileInputStream sideInputStream = new FileInputStream(sideFile);
                 Reader sideReader = new InputStreamReader(sideInputStream)) {
                side = new Gson().fromJson(sideReader, Side.class);
            } catch (JsonSyntaxException | IOException e) {
                return;
            }

            // Gson yields null for an empty sidecar, which is then rejected like a malformed one.
            if (side == null || !isValidSide(side)) return;

            this.side = side;
            this.encryptedFile = s9binFile;
        }
    }

    /**
     * Accepts only the two AES-128 modes that openDecrypted can build, matched case-sensitively.
     * CBC also needs an IV because openDecrypted decodes side.iv for any non-ECB algorithm. The
     * signature is required because verifyKey compares against it.
     */
    public static boolean isValidSide(Side side) {
        if (side.algorithm == null) return false;
        if (side.signature == null) return false;

        if (side.algorithm.equals("AES-128-ECB")) {
            return true;
        } else if (side.algorithm.equals("AES-128-CBC")) {
            return side.iv != null;
        }

        return false;
    }

    public boolean hasFile() {
        return plainFile != null || encryptedFile != null;
    }

    /**
     * The constructor never sets both fields, so the plain file only takes precedence if the
     * public fields are assigned directly.
     */
    public File getFile() {
        if (plainFile != null) {
            return plainFile;
        }

        if (encryptedFile != null) {
            return encryptedFile;
        }

        return null;
    }

    public boolean isEncrypted() {
        return encryptedFile != null;
    }

    /**
     * Only valid on an encrypted bundle; an AssertionError marks a call on the wrong kind of file.
     * A key rejected during cipher setup, or an I/O error while reading, returns false instead of
     * throwing.
     */
    public boolean verifyKey(byte[] key) {
        if (plainFile != null) {
            throw new AssertionError("Cannot be used on a base file");
        } else if (encryptedFile == null) {
            throw new AssertionError("Cannot be used on a non-existent file");
        }

        byte[] header = new byte[16];
        int headerSize = 0;

        // Reads one byte at a time until 16 bytes or end of stream. The try-with-resources closes
        // the decrypting stream even when the header comes up short.
        try (InputStream stream = openDecrypted(key)) {
            for (int i = 0; i < header.length; i++) {
                int data = stream.read();
                if (data == -1) break;

                header[i] = (byte) data;
                headerSize++;
            }
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | IOException ex) {
            return false;
        }

        // there wasn't a complete header = false
        if (headerSize < header.length) return false;

        // For example, a file that decrypts to only 10 bytes never gets here, while a longer one
        // matches only if the Base64-decoded signature equals the MD5 of its first 16 plaintext
        // bytes.
        byte[] digest = CryptoUtil.digest(header, "MD5");
        return Arrays.equals(Base64Codec.decode(side.signature), digest);
    }

    /**
     * The caller is responsible for closing the returned stream.
     */
    public InputStream openPlain() {
        // A plain file deleted after construction surfaces as an AssertionError rather than a
        // checked exception.
        if (plainFile == null) {
            throw new AssertionError("Only works on base file");
        }

        try {
            return new FileInputStream(plainFile);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The caller is responsible for closing the returned streams.
     */
    public InputStream openDecrypted(byte[] key) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Any algorithm other than AES-128-ECB is built as CBC. This relies on isValidSide having
        // limited side to the two modes and made sure an IV is present. Key and IV problems
        // propagate as the declared checked exceptions.
        if (encryptedFile == null) {
            throw new AssertionError("Cannot be used on a non-existent file");
        }

        final Cipher cipher;
        if (side.algorithm.equals("AES-128-ECB")) {
            cipher = CryptoUtil.newEcbCipher(key, false);
        } else {
            byte[] iv = Base64.decode(side.iv, Base64.DEFAULT);
            cipher = CryptoUtil.newCbcCipher(key, iv, false);
        }

        FileInputStream stream;

        try {
            stream = new FileInputStream(encryptedFile);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }

        // Decryption happens lazily as the caller reads, and closing the returned stream also
        // closes the underlying file stream.
        return new CipherInputStream(stream, cipher);
    }
}
