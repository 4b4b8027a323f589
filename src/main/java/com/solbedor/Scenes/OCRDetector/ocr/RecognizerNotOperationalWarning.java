/*
 * Signals that the on-device text recognizer reports itself not operational.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

public class RecognizerNotOperationalWarning extends IllegalStateException {
}
