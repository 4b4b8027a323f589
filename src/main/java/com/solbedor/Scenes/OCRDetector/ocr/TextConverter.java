/*
 * Converts Firebase text recognition output into a Gson-serializable tree of blocks, lines and
 * elements, each keeping its recognized text under "text". A block holds its lines under "lines"
 * and a line holds its elements under "elements", in the recognizer's order. Each constructor also
 * passes its bounding box to RectLogger, which reads the rectangle's coordinates.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import android.graphics.Rect;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TextConverter {

    public static BlockModel convertBlock(FirebaseVisionText.TextBlock block) {
        return new BlockModel(block);
    }

    public static class ElementModel {

        @SerializedName("text") public String text;

        @SuppressWarnings("WeakerAccess")
        public ElementModel() {
        }

        /**
         * RectLogger reads fields of the rectangle, so an element without a bounding box throws
         * here.
         */
        public ElementModel(FirebaseVisionText.Element element) {
            RectLogger elementBounds = new RectLogger(element.getBoundingBox());
            this.text = element.getText();
        }
    }

    /**
     * Inherits the text field and adds the line's elements; constructing it builds the whole
     * element list at once.
     */
    public static class LineModel extends ElementModel {

        @SerializedName("elements") private final ArrayList<ElementModel> elements = new ArrayList<>();

        public LineModel(FirebaseVisionText.Line line) {
            RectLogger lineBounds = new RectLogger(line.getBoundingBox());
            this.text = line.getText();
            addElements(line.getElements());
        }

        private void addElements(List<? extends FirebaseVisionText.Element> elements) {
            for (FirebaseVisionText.Element element : elements) {
                this.elements.add(new ElementModel(element));
            }
        }
    }

    /**
     * Holds the block's full text plus one LineModel per line, so each word appears at element,
     * line and block level.
     */
    public static class BlockModel extends ElementModel {

        @SerializedName("lines") public final List<LineModel> lines = new ArrayList<>();

        /**
         * As with lines and elements, a block without a bounding box throws inside RectLogger.
         */
        public BlockModel(FirebaseVisionText.TextBlock block) {
            RectLogger blockBounds = new RectLogger(block.getBoundingBox());
            this.text = block.getText();
            addLines(block.getLines());
        }

        private void addLines(List<FirebaseVisionText.Line> lines) {
            for (FirebaseVisionText.Line line : lines) {
                this.lines.add(new LineModel(line));
            }
        }
    }

    public static class RectLogger {

        /**
         * Only reads the rectangle into local strings; nothing is stored or output.
         */
        public RectLogger(Rect rect) {
            String left  = Integer.toString(rect.top);
            String right  = Integer.toString(rect.left);
            String width = Integer.toString(Math.abs(rect.right - rect.left));
            String height = Integer.toString(Math.abs(rect.top - rect.bottom));
            String bottom = Integer.toString(rect.bottom);
        }
    }
}
