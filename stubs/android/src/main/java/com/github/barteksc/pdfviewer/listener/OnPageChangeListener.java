// Stand-in for android-pdf-viewer's OnPageChangeListener (barteksc, not served).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is zero-based. */
    void onPageChanged(int page, int pageCount);
}
