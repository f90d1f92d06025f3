/*
 * Encrypts and decrypts strings with password-based PBEWithMD5AndDES, taking the password from the
 * AccountManager entry for the account that the application's service util reports. Each call
 * rebuilds the key and parameters from getPassword and getSalt with an iteration count of 100, so
 * a string decrypts only while the same account password and salt are in effect. Ciphertext
 * travels as Base64 text. The constructor's context must have a P1Application as its application
 * context, because getPassword casts it.
 */
package uk.co.pelvafen.android.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import uk.co.pelvafen.android.application.P1Application;

public class Encryptor {

    private Context ctx = null;

    private byte[] SALT = null;

    public Encryptor(Context ctx) {
        this.ctx = ctx;
    }

    public static void clearSalt() {
    }

    private void initSalt() {
        getSalt();
    }

    /**
     * Logs an error and returns a fixed eight-byte array when no salt is held; otherwise it
     * returns the stored array itself.
     */
    private byte[] getSalt() {
        if (SALT == null) {
            Log.e("PageOne ENC", "P1 BAD SALT", new Exception("PageOne BAD SALT"));
            return new byte[]{0,0,0,0,0,0,0,0};
        } else {
            Log.d("PageOne ENC", "SALT " + SALT);
        }
        return SALT;
    }

    /**
     * Asks AccountManager for the stored password of the service util's account; a null password
     * would make toCharArray throw in both callers.
     */
    private String getPassword() {
        android.accounts.Account account = ((P1Application) ctx
                .getApplicationContext()).getServiceUtil().getAccount();
        AccountManager accountManager = AccountManager.get(ctx
                .getApplicationContext());
        String pass = accountManager.getPassword(account);
        return pass;
    }

    public String doEncrypt(String text) throws Exception {
        KeySpec keySpec = new PBEKeySpec(getPassword().toCharArray());
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(keySpec);
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(getSalt(), 100);
        Cipher encrypt = Cipher.getInstance("PBEWithMD5AndDES");
        encrypt.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        // Plaintext is encoded as UTF-8 before encryption, and Base64.DEFAULT inserts line breaks
        // in long output, which Base64.decode accepts.
        byte[] encText = encrypt.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encText, Base64.DEFAULT);

    }

    public String doDecrypt(String eText) throws Exception {

        KeySpec keySpec = new PBEKeySpec(getPassword().toCharArray());
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(keySpec);
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(getSalt(), 100);
        Cipher decrypt = Cipher.getInstance("PBEWithMD5AndDES");
        decrypt.init(Cipher.DECRYPT_MODE, key, paramSpec);
        byte[] encryptedBytes = Base64.decode(eText, Base64.DEFAULT);
        Log.d("PageOne ENC", "B64 Decode " + encryptedBytes);
        byte[] origBytes = decrypt.doFinal(encryptedBytes);
        // The String constructor uses the platform default charset, which on Android is UTF-8,
        // matching the encoding in doEncrypt.
        return new String(origBytes);
    }

    /**
     * Round-trips a sample string through doEncrypt and doDecrypt and prints the recovered text,
     * logging any exception.
     */
    public static void main(String[] args) {
        try {
            Encryptor enc = new Encryptor(null);
            String eStr = enc.doEncrypt("Simple TEST");
            String origMsg = enc.doDecrypt(eStr);
            System.out.println("origMsg = " + origMsg);
        } catch (Exception e) {
            Log.e("PageOne Provider", "SHIT EXCEPTION", e);
        }
        return;
    }

}
