/*
 * Renders text as a QR code bitmap of the requested size using ZXing, with UTF-8, error correction
 * level H and no margin. When a logo is given, it is scaled to fit one fifth of the code's width
 * and height and painted over the center. Its fully transparent pixels let the code show through.
 */
package com.cy.xiaoyouquan.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCode {

    /**
     * 生成二维码图片，带logo
     */
    public static Bitmap encodeQrCode(String content, int width, int height, final Bitmap logo) {

        // Null or empty content returns null before any encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // With no logo both sizes stay 0, so the logo test in the loop never matches.
            final Bitmap sourceLogo = scaleLogo(logo, width, height);

            int sourceLogoWidth = 0;
            int sourceLogoHeight = 0;

            int logoLeft = width / 2;
            int logoTop = height / 2;

            if (sourceLogo != null) {
                sourceLogoWidth = sourceLogo.getWidth();
                sourceLogoHeight = sourceLogo.getHeight();
                // Centers the logo: a 500-wide code with a 100-wide logo gives logoLeft 200,
                // covering x 200 to 299.
                logoLeft = (width - sourceLogoWidth) / 2;
                logoTop = (height - sourceLogoHeight) / 2;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            //设置字符集编码类型
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置错误修正级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置外边距
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);


            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x >= logoLeft && x < logoLeft + sourceLogoWidth
                            && y >= logoTop && y < logoTop + sourceLogoHeight) {
                        int sourceColor = sourceLogo.getPixel(x - logoLeft, y - logoTop);
                        int color = 0;
                        // Only a pixel equal to 0, fully transparent black, shows the QR module;
                        // any other logo pixel, even a partly transparent one, replaces it.
                        if (sourceColor == 0) {
                            color = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                        } else {
                            color = sourceColor;
                        }
                        pixels[y * width + x] = color;
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xFF000000;
                        } else {
                            pixels[y * width + x] = 0xFFFFFFFF;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对需要嵌入的Logo进行缩放
     */
    private static Bitmap scaleLogo(Bitmap logo, int width, int height) {

        if (logo == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Example: a 500x500 code and a 200x100 logo give scaleX 0.5 and scaleY 1.0; the smaller,
        // 0.5, keeps the aspect ratio and yields 100x50. Small logos are enlarged the same way.
        float scaleX = width * 1.0f / 5 / logo.getWidth();
        float scaleY = height * 1.0f / 5 / logo.getHeight();

        float scaleFactor = Math.min(scaleX, scaleY);
        matrix.postScale(scaleFactor, scaleFactor);

        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
    }
}
