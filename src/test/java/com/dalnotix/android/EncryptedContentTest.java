/*
 * Runs the reader against an encrypted page of the sample book. The fake server holds the content
 * key sealed with the signed-in user's key, and the book is downloaded and opened. The page file
 * is then swapped for an encrypted copy and a JSON side file, and the web view's request hook must
 * still serve it as HTML. Each later step builds on the reader state left by the one before: a
 * cleared index id forces a key refetch, and a lock held by another device raises a refusal dialog
 * on return.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.dalnotix.android.view.readercardui.ReaderWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.login.AppContainer;

/** Encrypted bundle files, key renewal and the view lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptedContentTest {
    static final String BOOK = WebReaderActivityTest.BOOK;

    @Test
    public void readsEncryptedPageRenewsKeyAndHoldsTheViewLock() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // The book's content key, handed out sealed with the signed-in user's key (hex codes).
        byte[] contentKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The user key arrives as hex and is decoded by unhex.
        byte[] userKey = unhex(DalnotixApplication.getInstance(app).getApiContext().getUserKey());
        // ECB with no padding and no IV: the 16-byte content key is exactly one AES block, so the
        // sealed key is also 16 bytes and goes to the server as 32 hex characters.
        AppHarness.server.setUserBundleKey(BOOK, hex(aes("AES/ECB/NoPadding", userKey, null, contentKey)));
        AppHarness.downloadBook(BOOK);

        Intent intent = DalnotixApplication.getInstance(app).createContentIntent(app, "e1", null, BOOK);
        // setup() drives create, start and resume; the idle after it lets the lock request reach
        // the fake server.
        ActivityController<WebReaderActivity> controller = Robolectric.buildActivity(WebReaderActivity.class, intent).setup();
        AppHarness.idle();
        WebReaderActivity reader = controller.get();
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().contains("POST /bundlehistorylocks"));

        // The page ships encrypted: e1.html.side + e1.html.s9bin (AES-128-CBC) in place of e1.html.
        File page = new File(reader.getBundleFile(), "c0000000000000000000000000000001/e1/e1.html");
        // The plain page is read before anything is written, because the encrypted copy and the
        // side file's size and signature all come from it.
        byte[] plain = Files.readAllBytes(page.toPath());
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 100-byte page becomes a 112-byte
        // .s9bin file.
        Files.write(new File(page.getPath() + ".s9bin").toPath(), aes("AES/CBC/PKCS5Padding", contentKey, iv, plain));
        // The signature is the hex MD5 of the first 16 plain bytes; a page shorter than 16 bytes
        // would make arraycopy throw.
        byte[] header = new byte[16];
        System.arraycopy(plain, 0, header, 0, 16);
        // encryptedFileName must match the .s9bin name written above, and decryptedFileSize is the
        // plain length, not the padded one.
        Files.write(new File(page.getPath() + ".side").toPath(), ("{\"algorithm\":\"AES-128-CBC\",\"iv\":\""
                + Base64.getEncoder().encodeToString(iv) + "\",\"signature\":\"" + hex(MessageDigest.getInstance("MD5").digest(header))
                + "\",\"decryptedFileSize\":" + plain.length + ",\"encryptedFileName\":\"e1.html.s9bin\"}").getBytes(StandardCharsets.UTF_8));
        // With the plain file gone, the page can only be served by decrypting.
        assertTrue(page.delete());

        // The web view asks for the page: it is decrypted with the key the content carries.
        ReaderWebView view = (ReaderWebView) reader.scrollView.getCurrentReaderView();
        // The URL the view last loaded is replayed through interceptRequest, as the web view would
        // request it.
        Uri url = Uri.parse(Shadows.shadowOf(view).getLastLoadedUrl());
        assertTrue(read(view.interceptRequest(url)).contains("Photosynthesis"));

        // A wrong stored key is refused; the reader asks the server for the key again and then reads.
        AppContainer.getInstance().getLibrary().clearIndexId(BOOK);
        // After clearIndexId the request yields null instead of content, and the reader shows
        // progress while it fetches the key again.
        assertNull(view.interceptRequest(url));
        assertTrue(reader.progressShowing);
        // Idling lets the key fetch to the server run and finish.
        AppHarness.idle();
        assertTrue(AppHarness.server.requests().contains("GET /bundleparts/" + reader.getBundleId() + "-ga"));
        assertNull(reader.progressDialog);
        assertTrue(read(view.interceptRequest(url)).contains("Photosynthesis"));

        // The book is open on another device: coming back to the reader, the lock is refused and said so.
        controller.pause().stop();
        AppHarness.idle();
        AppHarness.server.holdLock(AppHarness.server.userId("reader@example.com"), BOOK, "other-device");
        controller.restart().resume();
        AppHarness.idle();
        String dialog = AppHarness.dialogText();
        assertNotNull(dialog);
        assertTrue(dialog, dialog.contains("Book open elsewhere") && dialog.contains("This book is open on another device."));
    }

    /**
     * Encrypts only; a null iv picks the init without parameters, used for ECB, and any other iv
     * is passed as the CBC IV.
     */
    static byte[] aes(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        if (iv == null) {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes to two digits, so byte -1 becomes "ff".
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    static byte[] unhex(String text) {
        // Reverses hex, two characters per byte; an odd trailing character is dropped by the
        // division, and non-hex digits throw.
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    static String read(WebResourceResponse response) throws Exception {
        // A null response fails here before getData is reached.
        assertNotNull(response);
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
