/*
 * Turns a string into the upper-case hex of its SHA-256 digest; both password screens use it
 * before sending passwords.
 */
package tests.aafaq.com.aaafaqtests.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHasher {
    // upper-case hex, two digits per byte
    private static String toHex(byte[] bytes){
        // Signum 1 makes the digest a non-negative number. The width of twice the byte count
        // restores leading zeros that BigInteger drops, so a 32-byte digest always gives 64
        // characters; for example, bytes 0x00,0x0A format with "%04X" to "000A".
        BigInteger bi = new BigInteger(1,bytes);
        return String.format("%0"+(bytes.length << 1)+"X", bi);
    }
    private static byte[] sha256(String str) {
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sha256.reset();
        return sha256.digest(str.getBytes());
    }
    public static String sha256Hex(String passwordString){
        return toHex(sha256(passwordString));
    }
}
