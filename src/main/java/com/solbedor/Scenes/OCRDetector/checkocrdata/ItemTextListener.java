/*
 * Defines a callback that receives an item's text after the user edits it.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata;

public interface ItemTextListener {
    void onTextEdited(String result);
}
