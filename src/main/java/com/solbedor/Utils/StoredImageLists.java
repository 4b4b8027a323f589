package com.solbedor.Utils;

import java.util.ArrayList;

/**
 * The scaled copies of a set of images, one list per size, plus the originals; the lists stay in
 * the order the images were added.
 */
public class StoredImageLists {
    private final ArrayList<StoredImageModel> small = new ArrayList<>();
    private final ArrayList<StoredImageModel> medium = new ArrayList<>();
    private final ArrayList<StoredImageModel> large = new ArrayList<>();
    private final ArrayList<StoredImageModel> actual = new ArrayList<>();

    public void addImages(StoredImageModel smallImage, StoredImageModel mediumImage, StoredImageModel largeImage, StoredImageModel original) {
        small.add(smallImage);
        medium.add(mediumImage);
        large.add(largeImage);
        actual.add(original);
    }

    public ArrayList<StoredImageModel> getSmallSize() {
        return small;
    }

    public ArrayList<StoredImageModel> getMediumSize() {
        return medium;
    }

    public ArrayList<StoredImageModel> getLargeSize() {
        return large;
    }

    public ArrayList<StoredImageModel> getActualSize() {
        return actual;
    }

    /** The originals. */
    public ArrayList<StoredImageModel> getFourthImages() {
        return actual;
    }
}
