// Stand-in for the unserved secure-preferences library: a preferences file whose values are stored encrypted
// (AES-GCM, key derived from the config's password with PBKDF2, through javax.crypto) and read back decrypted.
package securestore.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import securestore.prefs.crypto.CryptoConfig;

public class SecurePrefs {
    private static final int IV_LENGTH = 12;
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    protected SecurePrefs(Context context, String fileName, CryptoConfig config) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            PBEKeySpec spec = new PBEKeySpec(config.password.toCharArray(), fileName.getBytes(StandardCharsets.UTF_8), 10000, 256);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecurePrefs open(Context context, String fileName, CryptoConfig config) {
        return new SecurePrefs(context, fileName, config);
    }

    public boolean contains(String name) {
        return prefs.contains(name);
    }

    public String getString(String name, String defValue) {
        String stored = prefs.getString(name, null);
        if (stored == null) {
            return defValue;
        }
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        return new String(crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH),
                Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    private byte[] crypt(int mode, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /** Stores the value as Base64 of a fresh IV followed by the ciphertext. */
        public Editor putSecureString(String name, String value) {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = crypt(Cipher.ENCRYPT_MODE, iv, value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
            editor.putString(name, Base64.encodeToString(data, Base64.NO_WRAP));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
