// Stand-in for Firebase ML Vision's on-device text recognizer (not served): hands the image to Tesseract (TesseractOcr)
// on a background thread; the Task's listeners run on the main thread.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseVisionTextRecognizer");
        thread.setDaemon(true);
        return thread;
    });

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(WORKER, () -> {
            FirebaseVisionImageMetadata metadata = image.getMetadata();
            int width = metadata.getRotation() % 2 == 0 ? metadata.getWidth() : metadata.getHeight();
            int height = metadata.getWidth() * metadata.getHeight() / width;
            return TesseractOcr.recognize(image.getUprightLuma(), width, height);
        });
    }
}
