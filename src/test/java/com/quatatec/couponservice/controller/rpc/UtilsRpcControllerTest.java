/*
 * Checks the barcode and QR code endpoints by decoding the image they return and comparing its
 * text with the msg that was sent. Each answer must be a base64 PNG data URL, which readCode
 * strips, decodes and hands to ZXing. Blank or missing input is checked to give a failure code
 * with no data.
 */
package com.quatatec.couponservice.controller.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;

/** H13 POST /barcode/getBarcode, H14 POST /barcode/getQRcode. */
class UtilsRpcControllerTest extends ServiceTestBase {

    @Test
    void h13BarcodeIsPngOfMsg() throws Exception {
        // A round trip: the text read back from the image must match msg exactly, hyphens and
        // digits included.
        assertEquals("CP-20240501-0042", readCode("/barcode/getBarcode", "CP-20240501-0042"));
    }

    @Test
    void h14QrCodeIsPngOfMsg() throws Exception {
        // Non-ASCII characters, a space and URL punctuation check that the QR path keeps the text
        // unchanged.
        assertEquals("券码 https://example.org/c?id=42", readCode("/barcode/getQRcode", "券码 https://example.org/c?id=42"));
    }

    @Test
    void blankOrMissingMsgAnswersFailedWithoutData() {
        // One URL sends a whitespace-only msg and the other sends none at all; both must answer
        // FAILED with the SYSTEM_DATA_NOT_EMPTY message and null data.
        for (String url : new String[] {"/barcode/getBarcode?msg= ", "/barcode/getQRcode"}) {
            ResponseData<String> answer = post(url, null, STRING_ANSWER);
            assertEquals(SysResponseEnum.FAILED.getCode(), answer.getCode(), url);
            assertEquals(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage(), answer.getMessage(), url);
            assertNull(answer.getData(), url);
        }
    }

    /** Calls the endpoint, checks the PNG data URL and returns the text read back from the image. */
    private String readCode(String path, String msg) throws Exception {
        // msg goes in as a URI variable, so the template expands and encodes spaces, slashes and
        // non-ASCII characters instead of sending them raw.
        ResponseData<String> answer = post(path + "?msg={msg}", null, STRING_ANSWER, msg);
        assertEquals(SysResponseEnum.SUCCESS.getCode(), answer.getCode());
        String prefix = "data:image/png;base64,";
        // The data itself is the failure message, so a wrong prefix shows what came back.
        assertTrue(answer.getData().startsWith(prefix), answer.getData());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(answer.getData().substring(prefix.length()))));
        // HybridBinarizer turns the image into black and white; MultiFormatReader tries all the
        // formats it supports, so one reader serves both the linear barcode and the QR code.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        // decode throws when it finds no code, which fails the test instead of returning null.
        return new MultiFormatReader().decode(bitmap).getText();
    }
}
