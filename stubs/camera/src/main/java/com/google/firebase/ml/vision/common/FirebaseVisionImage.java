// Stand-in for Firebase ML Vision's FirebaseVisionImage (not served): a camera image to recognize.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {
    private final byte[] data;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        if (metadata.getFormat() < 0 || data.length < metadata.getWidth() * metadata.getHeight()) {
            throw new IllegalArgumentException("Image data does not match its metadata");
        }
        return new FirebaseVisionImage(data, metadata);
    }

    // stand-in plumbing for the recognizer: the luma plane turned upright (metadata rotation, quarter turns clockwise)
    public byte[] getUprightLuma() {
        int w = metadata.getWidth();
        int h = metadata.getHeight();
        int turns = metadata.getRotation();
        int uw = turns % 2 == 0 ? w : h;
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ux = turns == 0 ? x : turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
                int uy = turns == 0 ? y : turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
                out[uy * uw + ux] = data[y * w + x];
            }
        }
        return out;
    }

    // stand-in plumbing for the recognizer
    public FirebaseVisionImageMetadata getMetadata() {
        return metadata;
    }
}
