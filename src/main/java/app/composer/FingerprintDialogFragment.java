/*
 * Shows a fingerprint prompt whose success unlocks an AES key in the Android keystore. Once the
 * view exists, onViewCreated loads the keystore, generates a key that needs user authentication,
 * initializes a cipher with it and starts fingerprint listening; any failed step dismisses the
 * dialog. FingerprintAuthCallback sets the authenticated flag before dismissing, and every dismiss
 * override runs cancelAuthentication, so a match is reported through onSucceeded and not as a
 * cancel. Static helpers read and write a login and password in an encrypted preferences file.
 */
package app.composer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import securestore.prefs.SecurePrefs;
import securestore.prefs.crypto.CryptoConfig;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import zalnovel.barbosasm.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    /**
     * Null until just before authenticate starts, so dismissals caused by earlier failures skip
     * the cancel call.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintAuthCallback(this);
    AuthListener listener;
    /**
     * Only FingerprintAuthCallback sets this, on a match, and cancelAuthentication reads it to
     * hold back the cancel report.
     */
    boolean authenticated;

    /**
     * Generates an AES key under keyName for encryption and decryption in CBC mode with PKCS7
     * padding, usable only after the user authenticates. Any exception yields false.
     */
    private boolean createKey(@NonNull String keyName) {
        try {
            // The AndroidKeyStore instance must be loaded before use, and null means no load
            // parameters.
            keyStore.load(null);
            KeyGenParameterSpec.Builder cipherSpec = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Invalidation on new biometric enrollment exists from API 24, so older devices skip
            // it. On newer ones, enrolling another fingerprint makes the key unusable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cipherSpec.setInvalidatedByBiometricEnrollment(true);
            }

            keyGenerator.init(cipherSpec.build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }

        // Every dismiss path comes through here, so a cancel is reported only when no success came
        // first and a listener is set.
        if (!authenticated && listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * The transformation matches the key's block mode and padding. Null signals failure, and
     * onViewCreated checks for it.
     */
    private Cipher createCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both fields must be set before createKey or initCipher run, which is why onViewCreated calls
     * this first and stops if it fails.
     */
    private boolean initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * All three dismiss routes, including a back press or outside touch that arrives through
     * onCancel, stop the sensor and report before the framework closes the dialog.
     */
    @Override
    public void dismiss() {
        cancelAuthentication();
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        cancelAuthentication();
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelAuthentication();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the listener field, which is not
        // stored in the arguments, stays in place.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_finger_print, container, false);
        v.findViewById(R.id.cancel_button).setOnClickListener(new DismissClickListener(this));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initKeyStore()) {
            dismiss();
            return;
        }

        // With short-circuit evaluation, the password key is generated only when generating the
        // login key fails, and the dialog closes only when both fail.
        if (!createKey("login") && !createKey("password")) {
            dismiss();
            return;
        }

        Cipher cipher = createCipher();
        // The cipher is initialized with the login key. Any exception there, such as one from a
        // key invalidated by a new enrollment, closes the dialog.
        if (cipher == null || !initCipher(cipher, "login")) {
            dismiss();
            return;
        }

        cancellationSignal = new CancellationSignal();
        // Wrapping the cipher in a CryptoObject ties the key's use to this fingerprint match. The
        // flags are 0, and the cancellation signal lets later dismissals stop the listening.
        FingerprintManagerCompat.from(getContext()).authenticate(new FingerprintManagerCompat.CryptoObject(cipher),
                0,
                cancellationSignal,
                authCallback,
                null);
    }

    private boolean initCipher(@NonNull Cipher cipher, @NonNull String keyName) {
        try {
            keyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyName, null));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Opens the same preferences file with the same config as saveCredentials, and returns true
     * only when both entries are present.
     */
    public static boolean hasCredentials(@NonNull Context context) {
        SecurePrefs securePrefs = SecurePrefs.open(context, "another_preference_file", new CryptoConfig.Builder("<PREFS_ENCRYPTION_KEY>").build());
        return securePrefs.contains("login") && securePrefs.contains("password");
    }

    public static void saveCredentials(@NonNull Context context, @NonNull String login, @NonNull String password) {
        // Both values go into one editor and are stored under the keys that hasCredentials checks.
        SecurePrefs.Editor editor = SecurePrefs.open(context, "another_preference_file", new CryptoConfig.Builder("<PREFS_ENCRYPTION_KEY>").build()).edit();
        editor.putSecureString("login", login);
        editor.putSecureString("password", password);
        editor.apply();
    }


    /**
     * The listener is held only in this field, which setRetainInstance keeps across configuration
     * changes.
     */
    public static FingerprintDialogFragment newInstance(@NonNull AuthListener listener) {
        FingerprintDialogFragment fingerPrintDialog = new FingerprintDialogFragment();
        fingerPrintDialog.listener = listener;
        return fingerPrintDialog;
    }

    public interface AuthListener {
        void onCancelled();

        void onSucceeded();
    }
}
