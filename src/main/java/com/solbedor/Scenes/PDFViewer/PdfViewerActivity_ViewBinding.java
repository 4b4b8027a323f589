/*
 * Fills the activity's view fields from the layout by id when ButterKnife.bind(this) runs in
 * onCreate; ButterKnife finds this class by the activity's name plus _ViewBinding. Every lookup is
 * of the required kind, so a layout missing one of these ids fails binding with an exception
 * naming the field. The fields are assigned directly, which is why the activity declares them
 * protected rather than private, with both classes in one package.
 */
package com.solbedor.Scenes.PDFViewer;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.solbedor.R;

public class PdfViewerActivity_ViewBinding implements Unbinder {

	public PdfViewerActivity_ViewBinding(PdfViewerActivity target, View source) {
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.bottomBarElevation = Utils.findRequiredView(source, R.id.bottom_bar_elevation,
				"field 'bottomBarElevation'");
		target.pagesNumberContainer = Utils.findRequiredView(source, R.id.pages_number_container,
				"field 'pagesNumberContainer'");
		target.currentPageView = Utils.findRequiredViewAsType(source, R.id.current_page_view, "field 'currentPageView'",
				TextView.class);
		target.totalPagesView = Utils.findRequiredViewAsType(source, R.id.total_pages_view, "field 'totalPagesView'",
				TextView.class);
		target.pdfWevView = Utils.findRequiredViewAsType(source, R.id.pdf_web_view, "field 'pdfWevView'",
				PDFView.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'",
				ProgressBar.class);
		target.fileDeletedTextView = Utils.findRequiredViewAsType(source, R.id.file_deleted_text,
				"field 'fileDeletedTextView'", TextView.class);
	}

	@Override
	public void unbind() {

	}
}
