// Stand-in for LolliPin's AppLock (com.github.omadahealth.lollipin, not served by the registry):
// written from the app's calls; keeps the passcode as a salted SHA-256 hash in SharedPreferences.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The stored passcode: set, check, remove. The PIN screen reads the kind of job it does from the
 * intent extra EXTRA_TYPE.
 */
public class AppLock {

    public static final String EXTRA_TYPE = "type";
    /** Create a passcode: enter it, then enter it again to confirm. */
    public static final int ENABLE_PINLOCK = 0;
    /** Check the passcode before going on. */
    public static final int UNLOCK_PIN = 4;

    private static final String PREFS_NAME = "app_lock_passcode";
    private static final String KEY_HASH = "passcode_hash";
    private static final String KEY_SALT = "passcode_salt";

    private final SharedPreferences preferences;

    AppLock(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPasscodeSet() {
        return preferences.contains(KEY_HASH);
    }

    /**
     * Stores the passcode hashed with a fresh salt; null removes the stored passcode.
     */
    public boolean setPasscode(String passcode) {
        if (passcode == null) {
            return preferences.edit().remove(KEY_HASH).remove(KEY_SALT).commit();
        }
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = toHex(saltBytes);
        return preferences.edit()
                .putString(KEY_SALT, salt)
                .putString(KEY_HASH, hash(salt, passcode))
                .commit();
    }

    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(KEY_HASH, null);
        String salt = preferences.getString(KEY_SALT, "");
        return stored != null && passcode != null && stored.equals(hash(salt, passcode));
    }

    /**
     * Removes everything the lock stored, passcode included.
     */
    public void disableAndRemoveConfiguration() {
        preferences.edit().clear().commit();
    }

    private static String hash(String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((salt + passcode).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
