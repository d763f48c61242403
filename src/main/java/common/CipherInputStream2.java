package common;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The cipher stream that bundle files are read through; decryption errors surface as IOException.
 */
public class CipherInputStream2 extends CipherInputStream {

    public CipherInputStream2(InputStream in, Cipher cipher) {
        super(in, cipher);
    }
}
