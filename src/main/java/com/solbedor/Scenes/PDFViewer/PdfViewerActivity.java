/*
 * Displays one PDF, downloading it first when needed, and lets the user delete or share the stored
 * copy. onCreate reads fileName, pdfUrl, bundleId and bundleSharing from the intent and builds a
 * PdfPresenterImpl from them. It then asks the presenter to load or download, unless saved state
 * says the file was removed, in which case the deleted notice is shown. The presenter calls back
 * through the PdfScreen methods: a screen lock and a progress dialog cover the download, and
 * showPdf renders the file with a page counter. Menu actions route to the presenter. Sharing
 * builds a ShareDialog, either directly or with a short-link generator tied to bundleId.
 * IntentBuilder produces the extras that onCreate reads.
 */
package com.solbedor.Scenes.PDFViewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.BaseGoogleAnalyticsActivity;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.Design.SnackbarHelper;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.ShortLinkGenerator;

import java.io.File;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class PdfViewerActivity extends BaseGoogleAnalyticsActivity implements PdfScreen,
		ShareDialog.GeneratorProvider  {

	protected Toolbar toolbar;

	protected TextView title;

	protected ProgressBar progressBar;

	protected TextView fileDeletedTextView;

	protected PDFView pdfWevView;

	protected TextView currentPageView;
	protected TextView totalPagesView;
	protected View pagesNumberContainer;
	protected View bottomBarElevation;

	/**
	 * True once the user deleted the file on this screen; saved across recreation so onCreate
	 * shows the deleted notice instead of downloading again.
	 */
	private boolean fileRemoved;
	/**
	 * Gate against opening a second share dialog: cleared when one is requested, set back when the
	 * dialog shows or the activity resumes.
	 */
	private boolean canShare;

	private String fileName;
	private String pdfUrl;
	/**
	 * A value of -1, the readIntentExtras default when the extra is absent, selects plain sharing;
	 * any other value selects the short-link generator.
	 */
	private Integer bundleId;
	/**
	 * When true, the share menu item stays hidden even while the file is present.
	 */
	private boolean bundleSharing;

	private MaterialDialog loadingDialog;

	private PdfPresenter presenter;

	@Override
	public String reportSceneTag() {
		return null;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pdf_viewer);
		setTrackingEnabled(false);
		// Views are bound here, before the calls below touch the toolbar, title or bottom bar.
		ButterKnife.bind(this);

		// Extras must be read before createPresenter, which captures fileName and pdfUrl.
		readIntentExtras();

		hideBottomBarForOldDevices();
		setupToolbar();

		setTitleText(getResources().getString(R.string.pdf_viewer_title));

		createPresenter();
		// State is restored before the load decision below, which depends on fileRemoved.
		restoreState(savedInstanceState);

		System.out.println("QWERTY fileRemoved onCreate: " +fileRemoved);

		if (!fileRemoved) {
			presenter.loadOrDownload();
		} else {
			showFileDeleted();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pdf_viewer_menu, menu);
		// Each item is visible only while the stored file exists, checked anew on every menu
		// rebuild; the share item is also hidden whenever bundleSharing is set.
		for (int i = 0; i < menu.size(); i++) {
			if(menu.getItem(i).getItemId() == R.id.menu_remove_pdf) {
				if(presenter.isFileDownloaded()) menu.getItem(i).setVisible(true);
				else menu.getItem(i).setVisible(false);
			}
			if(menu.getItem(i).getItemId() == R.id.menu_share_pdf) {
				if(bundleSharing) menu.getItem(i).setVisible(false);
				else if(presenter.isFileDownloaded()) menu.getItem(i).setVisible(true);
				else menu.getItem(i).setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		canShare = true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with ScreenUtils.lockScreen in showDownloadStarted, so the lock is released even if the
		// download never finishes.
		ScreenUtils.unlockScreen(this);
		// cancelDownload acts only while a download task is still held, so a file that finished
		// downloading stays in place.
		if(presenter != null) presenter.cancelDownload();
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow behaves like back, including the fade transition.
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_remove_pdf:
				// Delete goes through checkFileExists: a missing file gets a snackbar, and an
				// existing one gets the confirmation dialog.
				presenter.checkFileExists();
				break;
			case R.id.menu_share_pdf:
				presenter.sharePdf();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setLoadingVisible(boolean show) {
		if (show) progressBar.setVisibility(View.VISIBLE);
		else progressBar.setVisibility(View.GONE);
	}

	private void setTitleText(String titleText) {
		title.setText(titleText);
	}


	private void showFileDeleted() {
		bottomBarElevation.setVisibility(View.GONE);
		pagesNumberContainer.setVisibility(View.GONE);
		pdfWevView.setVisibility(View.GONE);
		fileDeletedTextView.setVisibility(View.VISIBLE);
		// The notice fades to full opacity over 200 ms, and the menu is rebuilt so the delete and
		// share items follow the file state.
		fileDeletedTextView.animate()
				.alpha(1f)
				.setDuration(200);
		invalidateOptionsMenu();
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileName = extras.getString("fileName");
			// A missing bundleId becomes -1, the value onShareRequested treats as plain sharing;
			// IntentBuilder leaves the extra out when no id was set.
			bundleId = extras.getInt("bundleId", -1);
			pdfUrl = extras.getString("pdfUrl");
			bundleSharing = extras.getBoolean("bundleSharing");
		}
	}

	private void hideBottomBarForOldDevices() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			bottomBarElevation.setVisibility(View.GONE);
		}
	}

	private void createPresenter() {
		presenter = new PdfPresenterImpl(this, fileName, pdfUrl);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	private void showLoadingDialog() {
		// Skipped when the activity is finishing or not resumed, which leaves loadingDialog unset,
		// so the progress and dismiss calls elsewhere do nothing.
		if (!isFinishing() && isActivityResumed()) {
			loadingDialog = new MaterialDialog.Builder(this)
					.theme(Theme.LIGHT)
					.cancelable(false)
					.progress(false, 100, true)
					.title(getResources().getString(R.string.pdf_viewer_loading_info))
					.build();

			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on the dialog closes the whole screen, and onDestroy then cancels the
					// download. The key is consumed either way so the dialog's own back handling
					// does not run.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (!isFinishing() && isActivityResumed()) {
							dialog.dismiss();
							finish();
							overridePendingTransition(R.anim.fade_in, 0);
						}
						return true;
					}
					return false;
				}
			});

			loadingDialog.show();
		}
	}

	@Override
	public void onDownloadProgress(int progress) {
		if (loadingDialog != null) {
			loadingDialog.setProgress(progress);
		}
	}

	@Override
	public void onDownloadSucceeded() {
		ScreenUtils.unlockScreen(this);
		// The progress bar stays visible after the dialog closes, until showPdf's load listener
		// hides it when rendering completes.
		setLoadingVisible(true);
		invalidateOptionsMenu();
		if (loadingDialog != null && !isFinishing() && isActivityResumed()) loadingDialog.dismiss();
	}

	@Override
	public void onDownloadFailed() {
		ScreenUtils.unlockScreen(this);
		setLoadingVisible(false);
		// drop whatever part of the file was saved
		presenter.deleteFile();
		if (loadingDialog != null && !isFinishing() && isActivityResumed()) loadingDialog.dismiss();
	}

	@Override
	public void showDownloadStarted() {
		// The screen stays locked for the download and is unlocked on success, on failure or in
		// onDestroy.
		ScreenUtils.lockScreen(this);
		showLoadingDialog();
	}

	@Override
	public void onFileChecked(boolean fileExists) {
		if (fileExists) showRemoveDialog();
		else SnackbarHelper.showShort(this, R.string.pdf_viewer_file_not_exist);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			fileRemoved = savedInstanceState.getBoolean("fileRemoved");
			System.out.println("QWERTY fileRemoved onRestore: " + fileRemoved);
		}
	}

	private void showRemoveDialog() {
		if (!isFinishing() && isActivityResumed()) {
			new MaterialDialog.Builder(this).title(R.string.dialog_warning_title)
					.content(getResources().getString(R.string.pdf_viewer_dialog_remove_content))
					.negativeText(R.string.dialog_cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							if (!isFinishing() && isActivityResumed()) dialog.dismiss();
						}
					})
					.positiveText(R.string.dialog_delete)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Only the UI changes are guarded; the deletion below runs either way,
							// and its result is kept in fileRemoved so it survives recreation.
							if (!isFinishing() && isActivityResumed()) {
								showFileDeleted();
								dialog.dismiss();
							}
							fileRemoved = presenter.deleteFile();
							System.out.println("QWERTY fileRemoved removeFile: " + fileRemoved);
						}
					})
					.build().show();
		}
	}

	@Override
	public void showPdf(File filePath) {
		pdfWevView.fromFile(filePath)
				.onLoad(new OnLoadCompleteListener() {
					@Override
					public void loadComplete(int nbPages) {
						setLoadingVisible(false);
						// For example, a 12-page file shows /12 next to the current page.
						totalPagesView.setText("/" + nbPages);
					}
				})
				.onPageChange(new OnPageChangeListener() {
					@Override
					public void onPageChanged(int page, int pageCount) {
						Log.d("PDF_PAGE_CHANGED", "onPageChanged: " + page);
						// The listener reports pages from 0, so page 0 is displayed as 1.
						currentPageView.setText("" + (page + 1));
					}
				})
				.load();
	}

	@Override
	public void showMessage(int messageId) {
		showErrorRes(messageId);
	}

	@Override
	public void onShareRequested(File filePath) {
		if (bundleId == -1) {
			shareFileWithChooser(filePath);
		} else {
			shareFileWithGenerator(filePath);
		}
	}

	private void shareFileWithChooser(File filePath) {
		if (canShare && !isFinishing() && isActivityResumed()) {
			// Cleared before the dialog is built so repeated taps open a single dialog; the
			// visibility listener below sets it back once the dialog shows.
			canShare = false;
			ShareDialog.Builder shareDialog = new ShareDialog.Builder();

			// If the file is gone, only pdfUrl is shared as plain text. Otherwise the file is sent
			// as application/pdf through the app's FileProvider URI, with the URL as content.
			if (filePath.exists()) {
				Uri fileUri = FileProvider.getUriForFile(this,
						getString(R.string.app_file_provider), filePath);
				shareDialog
						.setTitle(getResources().getString(R.string.pdf_viewer_share_file))
						.setContent(pdfUrl)
						.setUriToFile(fileUri)
						.setShareType("application/pdf");
			} else {
				shareDialog
						.setTitle(getResources().getString(R.string.pdf_viewer_share_file))
						.setContent(pdfUrl)
						.setShareType("text/plain");
			}
			shareDialog.setSubject(getString(R.string.share_default_subject));
			ShareDialog dialog = shareDialog.build();
			dialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
				@Override
				public void onShow() {
					canShare = true;
				}
			});
			dialog.show(getSupportFragmentManager(), "ShareDialog");
		}
	}

	@Override
	public IShortLinkGenerator provideGenerator() {
		// The generator receives the device-derived request id, the shared user agent override and
		// bundleId; getRequestId may return null here.
		return new ShortLinkGenerator(getContext(), getRequestId(), AppInfo.userAgentOverride,
				bundleId);
	}

	private void shareFileWithGenerator(File filePath) {
		if (canShare && !isFinishing() && isActivityResumed()) {
			canShare = false;

			// Without a device id the request id would be null, so an error is shown and no dialog
			// opens; canShare stays false until the next onResume.
			if (getRequestId() == null) {
				showErrorRes(R.string.null_device_id);
				return;
			}
			ShareDialog.Builder shareDialogBuilder = new ShareDialog.Builder();

			if (filePath.exists()) {
				Uri fileUri = FileProvider.getUriForFile(this,
						getString(R.string.app_file_provider), filePath);
				shareDialogBuilder
						.setTitle(getResources().getString(R.string.pdf_viewer_share_file))
						.setContent(pdfUrl)
						.setUriToFile(fileUri)
						.setShareType("application/pdf")
						.useGeneratorListener(true);
			} else {
				shareDialogBuilder
						.setTitle(getResources().getString(R.string.pdf_viewer_share_file))
						.setContent(pdfUrl)
						.setShareType("text/plain")
						.useGeneratorListener(true);
			}
			shareDialogBuilder.setSubject(getString(R.string.share_default_subject));
			ShareDialog shareDialog = shareDialogBuilder.build();
			shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
				@Override
				public void onShow() {
					canShare = true;
				}
			});
			shareDialog.show(getSupportFragmentManager(), "ShareDialog");
		}
	}

	// Not getDeviceId(): Context.getDeviceId() (API 34) returns an int and can't be hidden.
	private String getRequestId() {
		// Any failure while reading the id is logged to Crashlytics and turned into null, which
		// callers check for.
		try {
			return new DeviceIdProvider(getContext()).getDeviceId();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisted so a recreated activity does not download again a file the user deleted.
		outState.putBoolean("fileRemoved", fileRemoved);
		System.out.println("QWERTY fileRemoved onSave: " +fileRemoved);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Builds the launch intent and adds only the values that were set, except bundleSharing, which
	 * is always written and defaults to false.
	 */
	public static class IntentBuilder {

		private Context context;
		private String fileName;
		private String pdfUrl;
		private Integer bundleId;
		private boolean bundleSharing;

		public IntentBuilder(Context context) {
			this.context = context;
		}

		public IntentBuilder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public IntentBuilder setPdfUrl(String pdfUrl) {
			this.pdfUrl = pdfUrl;
			return this;
		}

		public IntentBuilder setBundleId(int bundleId) {
			this.bundleId = bundleId;
			return this;
		}

		public IntentBuilder setBundleSharing(boolean bundleSharing) {
			this.bundleSharing = bundleSharing;
			return this;
		}

		public Intent build() {
			Intent intent = new Intent(context, PdfViewerActivity.class);
			Bundle extras = new Bundle();
			if (fileName != null) extras.putString("fileName", fileName);
			if (pdfUrl != null) extras.putString("pdfUrl", pdfUrl);
			// Left out when unset, so readIntentExtras falls back to -1.
			if (bundleId != null) extras.putInt("bundleId", bundleId);
			extras.putBoolean("bundleSharing", bundleSharing);
			intent.putExtras(extras);
			return intent;
		}
	}
}
