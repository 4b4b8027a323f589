/*
 * Collects recognition results frame by frame, keeping a frame only when it has more than ten text
 * blocks. Each kept frame converts its Firebase blocks into serializable TextConverter models and
 * gets the count of frames kept before it as its index. The frames list is the serialized field
 * named "frames".
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FrameCollection {

    @SerializedName("frames") public final List<FrameData> frames = new ArrayList<>();

    public void addFrame(List<FirebaseVisionText.TextBlock> blocks) {
        // Frames with ten or fewer blocks are dropped, so getFrameCount counts only frames with at
        // least eleven blocks.
        if (blocks.size() > 10) {
            FrameData frame = new FrameData(blocks);
            // Zero-based: the first kept frame gets index 0 and the third gets 2.
            frame.index = frames.size();
            frames.add(frame);
        }
    }

    public int getFrameCount(){
        return frames != null ? frames.size() : -1;
    }

    public void setFrameIndex(int RetryCount) {
        // Does nothing.
    }

    public static class FrameData {

        @SerializedName("index") private int index;
        @SerializedName("blocks") private List<TextConverter.BlockModel> blocks;

        /**
         * Converts the blocks once at construction; the stored models keep no reference to the
         * Firebase objects.
         */
        public FrameData(List<FirebaseVisionText.TextBlock> blocks) {
            this.blocks = convertBlocks(blocks);
            buildText();
        }

        private void buildText() {
            StringBuilder textBuilder = new StringBuilder();
            for (TextConverter.BlockModel block : blocks) {
                textBuilder.append(block.text);
                textBuilder.append("\n");
            }
            String text = textBuilder.toString();
        }

        private ArrayList<TextConverter.BlockModel> convertBlocks(List<FirebaseVisionText.TextBlock> blocks) {
            ArrayList<TextConverter.BlockModel> convertedModels = new ArrayList<>();

            // Keeps the recognizer's block order, one BlockModel per TextBlock.
            for (int i = 0; i < blocks.size(); i++) {
                FirebaseVisionText.TextBlock block = blocks.get(i);
                TextConverter.BlockModel converted = TextConverter.convertBlock(block);
                convertedModels.add(converted);
            }
            return convertedModels;
        }

    }
}
