/*
 * View holder for the document camera screen, extending the shared interceptor holder with a
 * contour drawing view, a circular progress ring and a detect button. The nested builder collects
 * these three through setContourViews, alongside the base builder's setters. build passes the
 * builder to the constructor, which copies the views into final fields, so they cannot change once
 * built.
 */
package com.solbedor.Scenes.DocumentDetector;

import android.widget.ImageView;

import com.solbedor.Scenes.DocumentDetector.Utils.ContourDrawingView;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorViewHolder;
import com.solbedor.Utils.Design.CircleProgressBar;

public class DocumentDetectorLayout extends ImageInterceptorViewHolder {

    private final ContourDrawingView contourView;
    private final ImageView detectButton;
    private final CircleProgressBar progressBar;

    public DocumentDetectorLayout(DocumentDetectorLayoutBuilder builder) {
        super(builder);
        contourView = builder.contourView;
        detectButton = builder.detectButton;
        progressBar = builder.progressBar;
    }

    public ContourDrawingView getContourView() {
        return contourView;
    }

    public CircleProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getDetectButton() {
        return detectButton;
    }

    public static class DocumentDetectorLayoutBuilder extends ViewHolderBuilder<DocumentDetectorLayoutBuilder> {
        private ContourDrawingView contourView;
        private CircleProgressBar progressBar;
        private ImageView detectButton;

        /**
         * All three views are set together; if this setter is never called, all three stay null in
         * the built layout.
         */
        public DocumentDetectorLayoutBuilder setContourViews(ContourDrawingView contourView,
                                                             CircleProgressBar progressBar,
                                                             ImageView detectButton) {
            this.contourView = contourView;
            this.progressBar = progressBar;
            this.detectButton = detectButton;
            return this;
        }

        @Override
        public DocumentDetectorLayout build() {
            return new DocumentDetectorLayout(this);
        }
    }
}
