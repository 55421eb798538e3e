package cn.telsarel.paipai.db;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption and decryption of strings, with the ciphertext written as
 * hexadecimal text.
 */
public class DESPlus {
    public static final String TAG = DESPlus.class.getSimpleName();
    /**
     * Every no-argument DESPlus uses this key, so values saved by one instance decode with any
     * other.
     */
    private static String defaultKey = "defaultKey";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public DESPlus() throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        this(defaultKey);
    }

    /**
     * Both ciphers use the same key, so decryptString() reverses encryptString() for instances
     * built from equal keys.
     */
    public DESPlus(String strKey) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        Key key = buildKey(strKey.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * Each byte becomes two lowercase hex digits. For example, -1 gives 255 and then "ff", and 10
     * gives "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        int n = bytes.length;
        StringBuffer hex = new StringBuffer(n * 2);
        for (int i = 0; i < n; i++) {
            int c = bytes[i];
            while (c < 0) {
                c += 256;
            }

            if (c < 16) {
                hex.append("0");
            }
            hex.append(Integer.toString(c, 16));
        }

        return hex.toString();
    }

    /**
     * Reverses bytesToHex(): every two characters become one byte, so "0aff" gives {10, -1}.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = str.getBytes();
        int n = bytes.length;
        byte[] result = new byte[n / 2];
        for (int i = 0; i < n; i += 2) {
            String item = new String(bytes, i, 2);

            result[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return result;
    }

    // Uses the first 8 bytes of the given key, zero-padded if shorter
    private Key buildKey(byte[] source) {
        byte[] keyBytes = new byte[8];

        for (int i = 0; i < source.length && i < keyBytes.length; i++) {
            keyBytes[i] = source[i];
        }

        Key key = new SecretKeySpec(keyBytes, "DES");

        return key;
    }

    /**
     * Encrypt a String and returns the ciphertext as a hexadecimal String.
     * 
     * @param input
     *            - plaintext message
     * @return - hexadecimal encrypted message
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public String encryptString(String input)
            throws BadPaddingException, IllegalBlockSizeException {
        // getBytes() and new String() in decryptString() both use the platform default charset, so
        // the round trip depends on it being the same at both ends.
        byte[] encryptedWord = encrypt(input.getBytes());
        return bytesToHex(encryptedWord);
    }

    /**
     * Encrypt a Byte array and returns the ciphertext as a Byte array.
     * 
     * @param input
     *            - byte array plaintext message
     * @return - byte array encrypted message
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public byte[] encrypt(byte[] input) throws BadPaddingException,
            IllegalBlockSizeException {
        return encryptCipher.doFinal(input);
    }

    /**
     * Decrypt a hexadecimal ciphertext String and returns the plaintext as a
     * String.
     * 
     * @param input
     *            - hexadecimal encrypted message
     * @return - string decrypted message
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public String decryptString(String input) throws BadPaddingException,
            IllegalBlockSizeException {
        byte[] dec = hexToBytes(input);
        return new String(decrypt(dec));
    }

    /**
     * Decrypt a ciphertext Byte array and returns the plaintext as a Byte
     * array.
     * 
     * @param input
     *            - byte array encrypted message
     * @return - byte array decrypted message
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public byte[] decrypt(byte[] input) throws BadPaddingException,
            IllegalBlockSizeException {
        return decryptCipher.doFinal(input);
    }

}
