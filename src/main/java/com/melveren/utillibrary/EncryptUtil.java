/*
 * Hashes text with SHA-1 through Apache Commons Codec and returns the digest as 40 lowercase hex
 * characters, encoding the text as UTF-8 first; the one-argument form passes a null secret to the
 * two-argument one.
 */
package com.melveren.utillibrary;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;

public class EncryptUtil {
    public static final String DEFAULT_SECRET = "YOUR_DEFAULT_SECRET";
    public static String encryptBySHA1(String text) {
        return encryptBySHA1(null, text);
    }

    // The secret is not used; only the text is hashed
    public static String encryptBySHA1(String secret, String text) {
        return new String(Hex.encodeHex(DigestUtils.sha1(StringUtils.getBytesUtf8(text))));
    }
}
