/* Stand-in for Baidu's OCR SDK (served by no registry): an OCR failure. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
