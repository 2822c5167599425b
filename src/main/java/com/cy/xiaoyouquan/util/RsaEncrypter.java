/*
 * Encrypts a string with a fixed RSA key built from a decimal modulus and exponent, using PKCS#1
 * v1.5 padding through the BouncyCastle provider. The UTF-8 bytes are cut into chunks that each
 * fit one RSA block, and each chunk is encrypted separately. The ciphertexts are joined as
 * uppercase hex with no separator.
 */
package com.cy.xiaoyouquan.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaEncrypter {

    private static String toHex(byte[] bArray) {
        int val;
        char[] hexChars = new char[bArray.length * 2];
        for (int j = 0; j < bArray.length; j++) {
            // Masking after the byte widens to int drops the sign bits; e.g. byte 0xAB gives 10
            // then 11, written 'A' (55 + 10) and 'B'.
            val = ((bArray[j]) &0xf0) >> 4 & 0x0f;
            hexChars[j * 2] = (char) (val > 9 ? val + 55 : val + 48);
            val = (bArray[j]) & 0x0f;
            hexChars[j * 2 + 1] = (char) (val > 9 ? val + 55 : val + 48);
        }
        return new String(hexChars);
    }


    public static String encrypt(String rawText) {
        // Empty input skips the loop and returns an empty string, while any failure returns null.
        String result = "";
        try {
            //RSA公钥，这个不是动态变化的，这里写死。
            String modulus="90840480514092812552512608362484796500253377114250665815399261578525551070869685154466699807240222027215011836775865558398578712159962178110159255275120514447660205036238232003802873028844513803668873107591843385168411253130548678679648730740407044358194345712280922238563426465975180639605962558063437330079";
            String exponent="65537";
            RSAPublicKey pub =  buildPublicKey(modulus,exponent);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", new BouncyCastleProvider());
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            // PKCS#1 v1.5 padding uses 11 bytes of each block; a 1024-bit modulus would allow 117
            // input bytes, so 300 bytes would go out as 117, 117 and 66.
            int blockSize = pub.getModulus().bitLength() / 8 - 11;
            // The limit applies to encoded bytes, so the UTF-8 bytes are split, not the chars.
            byte[] data = rawText.getBytes("UTF-8");
            for (int off = 0; off < data.length; off += blockSize) {
                // Each ciphertext block is as long as the modulus in bytes, so its hex form has a
                // fixed width that a reader can use to split the result.
                result += toHex(cipher.doFinal(data, off, Math.min(blockSize, data.length - off)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private static RSAPublicKey buildPublicKey(String modulus,String exponent) {
        RSAPublicKey pbk = null;
        try {
            BigInteger modu = new BigInteger(modulus);
            BigInteger pube = new BigInteger(exponent);
            pbk = (RSAPublicKey) KeyFactory
                    .getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(modu, pube));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pbk;
    }

    private static String[] splitText(String text, int blockSize) {
        int off = text.length() / blockSize;
        int mod = text.length() % blockSize;
        int totalSize = off + (mod == 0 ? 0 : 1);
        String[] blockData = new String[totalSize];
        for (int i = 0; i < blockData.length; i++) {
            if (i == blockData.length -1 && mod != 0) {
                blockData[i] = text.substring(i*blockSize,i*blockSize + mod);
            } else {
                blockData[i] = text.substring(i*blockSize,(i+1)*blockSize);
            }
        }
        return blockData;
    }

}
