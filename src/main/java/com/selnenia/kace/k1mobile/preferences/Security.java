package com.selnenia.kace.k1mobile.preferences;

import com.selnenia.kace.common.log.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes the PIN and encrypts the saved accounts with a key derived from the cached PIN hash.
 * While no hash is cached (before the PIN is entered, after a wipe) nothing can be read or saved.
 */
public final class Security {

    /** PreferencesJ checks a PIN against variants 0 and 2 and saves it with 2. */
    private static final int DEFAULT_VARIANT = 2;
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Held for the life of the process; key() needs it for every encrypt and decrypt.
     */
    private static String sCachedHash = null;

    private Security() {
    }

    /**
     * Hex SHA-256 digest of the variant number followed by the text, so each variant gives its own
     * hash of the same text. Returns null when the text is null or hashing fails.
     */
    public static String generateHash(String text, int variant) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Only the low byte of the variant goes in, so variants 2 and 258 give the same hash.
            digest.update((byte) variant);
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DebugLog.e("Security.generateHash", e);
            return null;
        }
    }

    public static String generateHash(String text) {
        return generateHash(text, DEFAULT_VARIANT);
    }

    public static String generateAndCacheHash(String text, int variant) {
        String hash = generateHash(text, variant);
        setCachedHash(hash);
        return hash;
    }

    public static void setCachedHash(String hash) {
        sCachedHash = hash;
    }

    public static void clearHash() {
        sCachedHash = null;
    }

    public static boolean hashIsSet() {
        return sCachedHash != null;
    }

    /**
     * AES-256 in CBC mode with a fresh random IV, which leads the returned hex text. null stays
     * null as the empty string. Returns null when there is no cached hash or encryption fails.
     */
    public static String encryptToHex(String plainText) {
        if (plainText == null) {
            // decryptFromHex turns this empty string back into null.
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // key() throws when no hash is cached; the catch below turns that into null.
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout is the 16-byte IV, then the ciphertext. A 5-byte text pads to 16 bytes: 32
            // bytes, 64 hex chars.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return toHex(out);
        } catch (Exception e) {
            DebugLog.e("Security.encryptToHex", e);
            return null;
        }
    }

    /**
     * Reverses encryptToHex. The empty string gives null; null is also returned when there is no
     * cached hash or the text was encrypted under another PIN.
     */
    public static String decryptFromHex(String hexText) {
        if (hexText == null || hexText.isEmpty()) {
            return null;
        }
        try {
            byte[] data = fromHex(hexText);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes (32 hex chars) are the IV; shorter text throws and gives null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
            // A wrong key most often fails on the padding here, which also gives null.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.e("Security.decryptFromHex", e);
            return null;
        }
    }

    /** The AES key: SHA-256 over the cached hash with a fixed prefix, so key and stored hash differ. */
    private static SecretKeySpec key() throws Exception {
        if (sCachedHash == null) {
            throw new IllegalStateException("No PIN hash cached");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The 32-byte digest makes an AES-256 key.
        byte[] key = digest.digest(("k1mobile-accounts:" + sCachedHash).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // An odd trailing hex char is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
