package com.telvetec.childwatch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telvetec.childwatch.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The watch's QR code as an image file, which the QR code screen shows and which stays for use
 * offline.
 */
public class QRCodeUtil {

    public static String getQrCodeFilePath() {
        // Internal files folder, so the image stays without external storage.
        return new File(BaseApplication.context().getFilesDir(), "qr_code.png").getAbsolutePath();
    }

    /**
     * Draws content as a black-on-white QR code of width x height pixels, with logo (if any) at a
     * fifth of the size in the middle, and writes it as PNG to filePath. The high error
     * correction level keeps the code readable under the logo. False when nothing was written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Blank content or a non-positive size writes nothing; any earlier file stays.
        if (MyTextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of 2 modules around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        FileOutputStream out = null;
        try {
            // The matrix comes out width x height pixels, the modules scaled up to fill it.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major: row y starts at index y * width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // Example: a 500x500 code gets a 100x100 logo from (200,200) to (300,300).
                int lw = width / 5, lh = height / 5;
                Rect dst = new Rect((width - lw) / 2, (height - lh) / 2, (width + lw) / 2, (height + lh) / 2);
                new Canvas(bitmap).drawBitmap(logo, null, dst, null);
            }
            out = new FileOutputStream(filePath);
            // False when compress fails; a file that cannot be opened lands in the IOException
            // catch.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (WriterException e) {
            LogUtils.e("createQRImage: " + e);
            return false;
        } catch (IOException e) {
            LogUtils.e("createQRImage: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
