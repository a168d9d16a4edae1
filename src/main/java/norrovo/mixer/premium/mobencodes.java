/*
 * Decrypts, and can encrypt, strings with AES using the fixed key and IV strings held by the
 * instance. decryptForSdk is the entry point: it splits the input on a hyphen and, by API level,
 * passes one part to decryptCbc, which runs decrypt on hex text, or the other to decryptCfb, which
 * decodes Base64 and uses an MD5-derived key. The padding and hex helpers serve the CBC path, and
 * both decrypt paths return null on failure rather than throwing.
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
    /**
     * Their bytes in the default charset become the IV and key; each must be 16 bytes long, giving
     * AES-128.
     */
    String ivString = "fedcba9876547219";
    String keyString = "YOUR_AES_KEY_16B";

    private Cipher cipher;
    private IvParameterSpec ivSpec = new IvParameterSpec(ivString
            .getBytes());
    private SecretKeySpec keyspec = new SecretKeySpec(keyString.getBytes(),
            "AES");

    public mobencodes() {
        try {
            // NoPadding needs input in whole 16-byte blocks. Failures here are only printed and
            // leave cipher null, so encrypt and decrypt then fail inside their try blocks and
            // rethrow as Exception.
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
    public byte[] encrypt(String strClear) throws Exception {

        byte[] encrypted;

        // Null or empty input is refused before the cipher is touched.
        if (strClear == null || strClear.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            // init on every call resets the chain to the fixed IV, so each call stands alone.
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);
            // Padding counts characters, so multi-byte characters can leave a byte count that is
            // not a multiple of 16; doFinal then throws, and the message is rethrown with the
            // [encrypt] prefix.
            encrypted = cipher.doFinal(padString(strClear).getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
        return encrypted;
    }

    /**
     * Decrypts the given hex string with the built-in key and IV.
     */
    public byte[] decrypt(String strEncrypted) throws Exception {

        byte[] text;

        if (strEncrypted == null || strEncrypted.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivSpec);
            // hexToBytes drops an odd trailing digit and returns null for fewer than two
            // characters; a doFinal failure is rethrown with only its original message.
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
        // Always adds 1 to 16 spaces: 20 characters give t = 12 and 32 in all, while 16 characters
        // get a full extra block of 16.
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
            // Two hex digits per byte; an odd final digit is dropped, so "abc" gives the single
            // byte 0xab.
            recordLength = strData.length() / 2;
            result = new byte[recordLength];
        }

        for (int cursor = 0; cursor < recordLength; cursor++) {
            // Base-16 parseInt accepts either case; "ff" gives 255, which casts to byte -1, and a
            // non-hex pair throws NumberFormatException.
            result[cursor] = (byte) Integer.parseInt(strData.substring(
                    cursor * 2, cursor * 2 + 2), 16);
        }

        return result;
    }
    public static String bytesToHex(byte[] bytes) {
        String hex = (String) null;

        // Null gives null; an empty array gives an empty string.
        if (bytes == null)
            return hex;

        hex = "";

        for (int i = 0, max = bytes.length; i < max; i++) {
            // Values below 0x10 get a leading zero so each byte is two lowercase digits: 5 becomes
            // "05" and 200 becomes "c8".
            if ((bytes[i] & 0xFF) < 0x10)
                hex = hex + "0" + Integer.toHexString(bytes[i] & 0xFF);
            else
                hex = hex + Integer.toHexString(bytes[i] & 0xFF);
        }

        return hex;
    }
    public static String md5Hex(String ss)  throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        byte[] dat = m.digest(ss.getBytes());

        // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so the result can
        // be shorter than 32 digits.
        BigInteger bigInteger1 = new BigInteger(1, dat);
        return bigInteger1.toString(16);

    }
    public String decryptCfb(String data,String iv,String pass){
        String password = pass;
        String IV = iv;
        String encryptedTextB64 =(String) null;

        try {

            // The bytes of the hex digest text, not the raw 16-byte digest, become the key.
            SecretKeySpec skeySpec = new SecretKeySpec(md5Hex(password).getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());

            // CFB8 works byte by byte, so no padding is stripped and the output is as long as the
            // decoded input.
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            Base64 base64 = new Base64();
            byte[] cipherText = cipher.doFinal(base64.decode(data.getBytes()));

            // Decoded as UTF-8; any failure, such as bad Base64 or a key error, leaves the result
            // null.
            encryptedTextB64 = new String(cipherText, "UTF8");
        }catch (Exception e){}

        return encryptedTextB64;

    }
    public String decryptCbc(String data,String unusedIv,String unusedPass){
        // Decrypts with a fresh instance holding the same fixed key and IV; any failure leaves dec
        // null.
        mobencodes codes = new mobencodes();
        byte[] decrypted= null;
        String dec= null;
        try {
            decrypted = codes.decrypt(data);
            dec = new String(decrypted);
        } catch (Exception e) {
        }
        if(dec != null){
            // trim strips the space padding added by padString, along with any leading whitespace.
            dec = dec.trim();
        }
        return dec;
    }
    public String decryptForSdk(String values){
        // The regex [-] matches a literal hyphen, so "A-B" gives "A" for the CBC path and "B" for
        // the CFB path; input without a hyphen has no second part, and the CFB branch then throws
        // ArrayIndexOutOfBoundsException.
        String[] spd = values.split("[-]");
        String ret="";
        String iv = ivString;
        String key=keyString;
        // API 26 and up take the hex CBC part; older versions take the Base64 CFB part, with
        // keyString as the password that is hashed into the key.
        if (Build.VERSION.SDK_INT > 25) {
            ret = decryptCbc(spd[0],"","");
        }else{
            ret = decryptCfb(spd[1],iv,key);
        }
        return ret;
    }
}
