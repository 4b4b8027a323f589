// Stand-in for barteksc's PDFView (android-pdf-viewer, not served): a scrolling list of pages drawn by android.graphics.pdf.PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {
    private final ListView pages;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new ListView(context);
        pages.setDividerHeight(0);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Unlike android-pdf-viewer, which decodes the document on a background task and reports
     * loadComplete later, this stub opens it and calls both listeners before load() returns.
     */
    private void open(File file, final OnLoadCompleteListener onLoad, final OnPageChangeListener onPageChange) {
        close();
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e("PDFView", "load pdf error", e);
            close();
            return;
        }
        final int count = renderer.getPageCount();
        // The first page is reported below, after loadComplete, not by the first scroll callback.
        currentPage = 0;
        pages.setAdapter(new PageAdapter(count));
        pages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first != currentPage) {
                    currentPage = first;
                    if (onPageChange != null) onPageChange.onPageChanged(first, count);
                }
            }
        });
        if (onLoad != null) onLoad.loadComplete(count);
        if (count > 0 && onPageChange != null) onPageChange.onPageChanged(0, count);
    }

    private void close() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException | RuntimeException e) {
            Log.w("PDFView", "close error", e);
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        pages.setAdapter(null);
        close();
        super.onDetachedFromWindow();
    }

    /**
     * Each page is drawn once at the list's width and never rescaled, unlike android-pdf-viewer,
     * which lets the user pinch or double-tap to zoom.
     */
    private Bitmap render(int index) {
        int width = Math.max(pages.getWidth(), 1);
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    private class PageAdapter extends BaseAdapter {
        private final int count;

        PageAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            view.setAdjustViewBounds(true);
            view.setImageBitmap(renderer != null ? render(position) : null);
            return view;
        }
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public void load() {
            open(file, onLoad, onPageChange);
        }
    }
}
