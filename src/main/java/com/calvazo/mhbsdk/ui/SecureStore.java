/*
 * Encrypts and decrypts strings with keys held in the Android Keystore. An AES-GCM key serves
 * values stored as hex in PrefsStore, and an RSA pair under alias KeyStoreUUID serves Base64 round
 * trips. All the static methods use one KeyStore that only the constructor loads, so a SecureStore
 * must be built first, and PrefsStore.init must run before decryptAes. Exceptions in decryptAes,
 * encryptWithRsa and decryptWithRsa are caught and become an empty string.
 */
package com.calvazo.mhbsdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class SecureStore {

    private static KeyStore keyStore;

    /**
     * AndroidKeyStore needs no stream or password, hence load(null); every construction replaces
     * the shared KeyStore.
     */
    public SecureStore() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String decryptAes(String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // This sets a 128-bit authentication tag and takes the nonce from the bytes kept in
            // PrefsStore, which must match the nonce used when the value was encrypted.
            GCMParameterSpec spec = new GCMParameterSpec(128, PrefsStore.getInstance().getBytes());
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec);
            // doFinal checks the tag, so altered ciphertext or a wrong key throws, and the method
            // returns an empty string.
            return new String(cipher.doFinal(PrefsStore.hexToBytes(PrefsStore.getInstance().getString(key))), "UTF-8");
        } catch (Exception ignored) {
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.M)
    @NonNull
    public static SecretKey getSecretKey() throws Exception {
        // getEntry returns null when no entry exists, and the code then falls through to key
        // generation.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("", null);
        if (secretKeyEntry != null) {
            SecretKey secretKey = secretKeyEntry.getSecretKey();
            if (secretKey != null) return secretKey;
        }
        // On API 23 and later, the key is generated inside the keystore for GCM with no padding
        // and stays there, so later calls return it from the lookup above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return keyGenerator.generateKey();
        } else {
            return new SecretKeySpec(Sha1Digest.digest(hexToBytes("AndroidKeyStore")), KeyProperties.KEY_ALGORITHM_AES);
        }
    }

    private static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Input shorter than two characters gives an empty array.
        if (len < 2) return new byte[0];
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static String encryptWithRsa(Context context, final String text) {
        try {
            // The RSA pair is created once, on first use, and reused after that.
            if (!keyStore.containsAlias("KeyStoreUUID")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("KeyStoreUUID",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    kpg.initialize(spec);
                    kpg.generateKeyPair();
                } else {
                    // Key generation before API 23 needs a self-signed certificate, so this sets a
                    // subject, a serial number and a validity window from now to 100 years ahead.
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 100);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias("KeyStoreUUID")
                            .setSubject(new X500Principal("CN=KeyStoreUUID"))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    kpg.initialize(spec);
                    kpg.generateKeyPair();
                }
            }
            // Uses the platform default charset, matching new String in decryptWithRsa. PKCS#1
            // v1.5 limits the input to the key length minus 11 bytes, for example 245 bytes for a
            // 2048-bit key.
            byte[] encryptedBytes = text.getBytes();
            // Encryption needs only the public key, which comes from the certificate stored with
            // the pair.
            PublicKey publicKey = keyStore.getCertificate("KeyStoreUUID").getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedBytes = cipher.doFinal(encryptedBytes);
            // Base64.DEFAULT wraps lines, and Base64.decode in decryptWithRsa accepts them.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String decryptWithRsa(String text) {
        try {
            // If the pair was never created, getKey returns null, init fails, and the result is an
            // empty string.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("KeyStoreUUID", null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] encryptedBytes = Base64.decode(text, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
