/*
 * Both public methods fill a hint map and hand it to draw. draw has ZXing encode the text into a
 * bit matrix, writes the matrix as a PNG into memory and Base64-encodes the bytes behind
 * PNG_DATA_URL_PREFIX. Encoding or writing errors come back as IllegalArgumentException, carrying
 * the format and the text.
 */
package com.quatatec.couponservice.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Draws bar codes (Code 128) and QR codes as PNG images and returns them as
 * "data:image/png;base64,..." URLs.
 */
public final class BarcodeUtil {

    public static final String PNG_DATA_URL_PREFIX = "data:image/png;base64,";

    /**
     * These are minimum sizes in pixels; ZXing widens the image when the code needs more room.
     */
    private static final int BARCODE_WIDTH = 300;
    private static final int BARCODE_HEIGHT = 80;
    private static final int QRCODE_SIZE = 300;

    private BarcodeUtil() {
    }

    /** Code 128 takes ASCII text only; other characters throw IllegalArgumentException. */
    public static String generateBarCode(String msg) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The blank margin around the bars lets scanners find the code's edges.
        hints.put(EncodeHintType.MARGIN, 10);
        return draw(msg, BarcodeFormat.CODE_128, BARCODE_WIDTH, BARCODE_HEIGHT, hints);
    }

    public static String generateQRCode(String msg) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The UTF-8 hint lets non-ASCII text, such as Chinese names, be encoded in the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        // Level M can recover about 15% of damaged codewords.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // A margin of one module keeps the quiet zone thin, so the symbol fills more of the
        // 300×300 image.
        hints.put(EncodeHintType.MARGIN, 1);
        return draw(msg, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
    }

    private static String draw(String msg, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(msg, format, width, height, hints);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(matrix, "PNG", png);
            return PNG_DATA_URL_PREFIX + Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalArgumentException("cannot draw " + format + " for \"" + msg + "\": " + e.getMessage(), e);
        }
    }
}
