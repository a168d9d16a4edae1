/*
 * Provides string encryption helpers: a shared AES/CBC cipher with no padding, whose input is
 * space-padded to 16-character blocks, hex conversion between bytes and strings, an MD5 hex
 * digest, and an AES/CFB8 decryptor keyed by that digest. setit splits a hyphen-separated value.
 * On API levels above 25 it decrypts the first part through the CBC path, and otherwise the second
 * part through the CFB8 path.
 */
package norrovo.mixer.premium;

import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encodes/decodes strings in AES 128 CBC mode, padding the input manually
 * with spaces.
 */
class mobencodes {
    String ivString = "fedcba9876547219";
    String keyString = "YOUR_AES_KEY_16B";

    private Cipher cipher;
    /**
     * Both specs use the default-charset bytes of the strings above.
     */
    private IvParameterSpec bannercode = new IvParameterSpec(ivString
            .getBytes());
    private SecretKeySpec keyspec = new SecretKeySpec(keyString.getBytes(),
            "AES");

    /**
     * If the transformation is unavailable, the exception is only printed and cipher stays null,
     * so later encrypt or decrypt calls throw.
     */
    public mobencodes() {
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Encrypts the given string with the built-in key and IV.
     */
    public byte[] mobilizer(String strClear) throws Exception {

        byte[] encrypted;

        // Null and empty input are rejected before the cipher is touched.
        if (strClear == null || strClear.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, bannercode);
            encrypted = cipher.doFinal(padString(strClear).getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
        return encrypted;
    }

    /**
     * Decrypts the given hex string with the built-in key and IV.
     */
    public byte[] demobilize(String strEncrypted) throws Exception {

        byte[] text;

        if (strEncrypted == null || strEncrypted.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, bannercode);
            text = cipher.doFinal(hexToBytes(strEncrypted));
        } catch (Exception e) {
            throw new Exception("" + e.getMessage());
        }

        return text;
    }

    /**
     * Pads the string with spaces up to the next multiple of 16 characters.
     */
    private static String padString(String str) {
        // 16 bytes are the block size for AES
        int t = 16 - str.length() % 16;
        // t is 1 to 16, never 0: length 5 gives t = 11 and length 21, and length 16 gives t = 16
        // and length 32.
        for (int i = 0; i < t; i++) {
            str = str + ' ';
        }
        return str;
    }

    /**
     * converting hexString array to the byte array
     */
    public static byte[] hexToBytes(String strData) {
        int recordLength;
        byte result[];

        if (strData == null)
            return null;

        if (strData.length() < 2)
            return null;
        else {
            // An odd length drops the last character, so "abc" gives one byte from "ab".
            recordLength = strData.length() / 2;
            result = new byte[recordLength];
        }

        for (int cursor = 0; cursor < recordLength; cursor++) {
            // Radix-16 parse then cast, so "ff" is 255 and becomes byte -1; a non-hex pair throws
            // NumberFormatException.
            result[cursor] = (byte) Integer.parseInt(strData.substring(
                    cursor * 2, cursor * 2 + 2), 16);
        }

        return result;
    }
    public static String bytesToHex(byte[] bytes) {
        String hex = (String) null;

        if (bytes == null)
            return hex;

        hex = "";

        for (int i = 0, max = bytes.length; i < max; i++) {
            // Values below 0x10 get a leading zero so each byte is two digits: 0x0A becomes "0a".
            if ((bytes[i] & 0xFF) < 0x10)
                hex = hex + "0" + Integer.toHexString(bytes[i] & 0xFF);
            else
                hex = hex + Integer.toHexString(bytes[i] & 0xFF);
        }

        return hex;
    }
    public static String myda(String ss)  throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        byte[] dat = m.digest(ss.getBytes());

        // Signum 1 reads the digest as positive; toString(16) drops leading zeros, so the result
        // can be shorter than 32 characters.
        BigInteger bigInteger1 = new BigInteger(1, dat);
        return bigInteger1.toString(16);

    }
    public String cmcmd(String data,String iv,String pass){
        String password = pass;
        String IV = iv;
        String encryptedTextB64 =(String) null;

        try {

            // The hex digest's bytes are the key: 32 characters give a 32-byte key, and a shorter
            // digest fails init, which ends in a null return.
            SecretKeySpec skeySpec = new SecretKeySpec(myda(password).getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());

            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            Base64 base64 = new Base64();
            byte[] cipherText = cipher.doFinal(base64.decode(data.getBytes()));

            // Any exception skips this line, so the method returns null.
            encryptedTextB64 = new String(cipherText, "UTF8");
        }catch (Exception e){}

        return encryptedTextB64;

    }
    public String commands(String jhd,String gfhg,String fghr){
        // A fresh instance is used, so this object's cipher is not reinitialised.
        mobencodes skd = new mobencodes();
        byte[] ferg= null;
        String dec= null;
        try {
            ferg = skd.demobilize(jhd);
            dec = new String(ferg);
        } catch (Exception e) {
        }
        if(dec != null){
            // Trimming removes the spaces padString added before encryption.
            dec = dec.trim();
        }
        return dec;
    }
    public String setit(String values){
        // The value is split on '-'; below API 26 spd[1] is needed, so a value without '-' throws
        // ArrayIndexOutOfBoundsException.
        String[] spd = values.split("[-]");
        String ret="";
        String iv = ivString;
        String key=keyString;
        if (Build.VERSION.SDK_INT > 25) {
            ret = commands(spd[0],"","");
        }else{
            ret = cmcmd(spd[1],iv,key);
        }
        return ret;
    }
}
