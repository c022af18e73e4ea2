package tests.aafaq.com.aaafaqtests.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordHasher {
    // upper-case hex, two digits per byte
    private static String toHex(byte[] bytes){
        BigInteger bi = new BigInteger(1,bytes);
        String hex = String.format("%0"+(bytes.length << 1)+"X", bi);
        return hex;
    }
    private static byte[] sha256(String str) {
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sha256.reset();
        byte[] data = sha256.digest(str.getBytes());
        return data;
    }
    public static String sha256Hex(String passwordString){
        byte[] data = sha256(passwordString);
        String hex = toHex(data);
        return hex;
    }
}
