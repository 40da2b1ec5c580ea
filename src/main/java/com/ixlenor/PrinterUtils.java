/*
 * Turns pictures into ESC/POS printer bytes.
 */
package com.ixlenor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class PrinterUtils {

    /** A rule of double-line box characters in the printer's code page 437, then a line feed. */
    public static final byte[] UNICODE_TEXT = {
            (byte) 0xC9, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD,
            (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xBB, 0x0A};

    /**
     * The raster command GS v 0 that prints the bitmap: one bit a pixel, eight pixels a byte from
     * the left, set for a dark pixel (luminance under half); transparent pixels stay blank.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x76, 0x30, 0x00,
                (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8 && x + bit < width; bit++) {
                    int pixel = bitmap.getPixel(x + bit, y);
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) >= 128 && luminance < 128) bits |= 0x80 >> bit;
                }
                out.write(bits);
            }
        }
        return out.toByteArray();
    }
}
