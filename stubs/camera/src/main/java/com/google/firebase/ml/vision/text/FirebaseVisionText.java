// Stand-in for Firebase ML Vision's FirebaseVisionText (not served): recognized blocks, lines and words with their
// boxes in the upright image.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Unlike Firebase's FirebaseVisionText, this has no getText() for the whole result, and its
 * elements carry only text and a box, with no confidence, corner points or languages.
 */
public class FirebaseVisionText {
    private final List<TextBlock> textBlocks;

    public FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class Element {
        private final String text;
        private final Rect boundingBox;

        public Element(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }

    public static class Line extends Element {
        private final List<Element> elements;

        public Line(List<Element> elements) {
            super(join(elements, " "), union(elements));
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class TextBlock extends Element {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            super(join(lines, "\n"), union(lines));
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    private static String join(List<? extends Element> parts, String separator) {
        StringBuilder text = new StringBuilder();
        for (Element part : parts) {
            text.append(text.length() == 0 ? "" : separator).append(part.getText());
        }
        return text.toString();
    }

    private static Rect union(List<? extends Element> parts) {
        Rect box = new Rect(parts.get(0).getBoundingBox());
        for (Element part : parts) {
            box.union(part.getBoundingBox());
        }
        return box;
    }
}
