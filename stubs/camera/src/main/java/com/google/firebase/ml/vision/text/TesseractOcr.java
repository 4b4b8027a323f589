// Part of the Firebase ML Vision / Play services text stand-ins: Tesseract (org.bytedeco:tesseract) with English data
// from $TESSDATA_PREFIX or Debian's tesseract-ocr-eng. Tesseract blocks become TextBlocks, its lines Lines, words Elements.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;
import android.util.Log;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.TessBaseAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.bytedeco.tesseract.global.tesseract.PSM_AUTO;
import static org.bytedeco.tesseract.global.tesseract.RIL_BLOCK;
import static org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE;
import static org.bytedeco.tesseract.global.tesseract.RIL_WORD;

public final class TesseractOcr {
    private static final String[] TESSDATA = {System.getenv("TESSDATA_PREFIX"), "/usr/share/tesseract-ocr/5/tessdata",
            "/usr/share/tesseract-ocr/4.00/tessdata", "/usr/share/tessdata"};
    private static TessBaseAPI api;
    private static boolean failed;

    private TesseractOcr() {
    }

    public static synchronized boolean isOperational() {
        if (api == null && !failed) {
            try {
                for (String dir : TESSDATA) {
                    if (dir != null && new File(dir, "eng.traineddata").isFile()) {
                        TessBaseAPI candidate = new TessBaseAPI();
                        if (candidate.Init(dir, "eng") == 0) {
                            candidate.SetPageSegMode(PSM_AUTO);
                            api = candidate;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e("TesseractOcr", "Cannot load Tesseract", e);
            }
            // A failed load is remembered, so isOperational stays false for the rest of the
            // process, unlike Play services' TextRecognizer, which becomes operational once its
            // native library has downloaded.
            failed = api == null;
        }
        return api != null;
    }

    static synchronized FirebaseVisionText recognize(byte[] gray, int width, int height) {
        if (!isOperational()) {
            throw new IllegalStateException("Text recognizer is not operational (Tesseract or eng.traineddata missing)");
        }
        api.SetImage(gray, width, height, 1, width);
        api.SetSourceResolution(70);
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        List<FirebaseVisionText.Line> lines = new ArrayList<>();
        List<FirebaseVisionText.Element> words = new ArrayList<>();
        ResultIterator it = api.Recognize(null) == 0 ? api.GetIterator() : null;
        if (it != null) {
            do {
                if (it.IsAtBeginningOf(RIL_TEXTLINE)) {
                    addLine(lines, words);
                }
                if (it.IsAtBeginningOf(RIL_BLOCK)) {
                    addBlock(blocks, lines);
                }
                BytePointer text = it.GetUTF8Text(RIL_WORD);
                int[] l = new int[1], t = new int[1], r = new int[1], b = new int[1];
                if (text != null && it.BoundingBox(RIL_WORD, l, t, r, b)) {
                    String word = new String(text.getStringBytes(), StandardCharsets.UTF_8).trim();
                    if (!word.isEmpty()) {
                        words.add(new FirebaseVisionText.Element(word, new Rect(l[0], t[0], r[0], b[0])));
                    }
                }
                if (text != null) {
                    text.deallocate();
                }
            } while (it.Next(RIL_WORD));
            it.deallocate();
        }
        addLine(lines, words);
        addBlock(blocks, lines);
        api.Clear();
        return new FirebaseVisionText(blocks);
    }

    private static void addLine(List<FirebaseVisionText.Line> lines, List<FirebaseVisionText.Element> words) {
        if (!words.isEmpty()) {
            lines.add(new FirebaseVisionText.Line(new ArrayList<>(words)));
            words.clear();
        }
    }

    private static void addBlock(List<FirebaseVisionText.TextBlock> blocks, List<FirebaseVisionText.Line> lines) {
        if (!lines.isEmpty()) {
            blocks.add(new FirebaseVisionText.TextBlock(new ArrayList<>(lines)));
            lines.clear();
        }
    }
}
