// Stand-in for Firebase ML Vision's image metadata (not served): size, NV21/YV12 format and quarter turns clockwise.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    private int width;
    private int height;
    private int format = -1;
    private int rotation;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private final FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata();

        public Builder setWidth(int width) {
            metadata.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            metadata.height = height;
            return this;
        }

        /**
         * Only NV21 and YV12 pass here; Firebase's builder also defines an NV16 format, which
         * throws in this stub.
         */
        public Builder setFormat(int format) {
            if (format != 17 && format != 842094169) {
                throw new IllegalArgumentException("Only NV21 and YV12 images are supported, not " + format);
            }
            metadata.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            if (rotation < 0 || rotation > 3) {
                throw new IllegalArgumentException("Rotation must be 0..3, not " + rotation);
            }
            metadata.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return metadata;
        }
    }
}
