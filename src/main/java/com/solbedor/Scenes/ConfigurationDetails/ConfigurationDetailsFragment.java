/*
 * Shows one stored configuration: its name, hash, ids and logo, plus an Aztec code image fetched
 * for it, with share and delete actions in the options menu. The fragment is the view half of a
 * presenter pair. onViewCreated reads the id argument, builds ConfigurationDetailsPresenter, and
 * fills the views from the database row the presenter returns. The presenter answers through
 * ConfigurationDetailsView to show results or errors, or to leave the screen. The Aztec string is
 * put in the saved state so a recreated fragment shows it without fetching it again.
 */
package com.solbedor.Scenes.ConfigurationDetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.ConfigurationDetails.AztecCode.AztecFullscreenActivity;
import com.solbedor.Scenes.ConfigurationSwitcher.DeleteConfigurationRequestIntentService;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.storage.ConfigurationDatabase;
import com.squareup.picasso.Callback;

import java.io.File;
import java.nio.charset.Charset;

import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class ConfigurationDetailsFragment extends SpiceFragment implements ConfigurationDetailsView {
	protected ImageView configLogo;
	protected TextView storageID;
	protected TextView configIdTV;
	protected TextView configHashTV;
	protected TextView configName;
	protected View topImagesContainer;
	protected View aztecContainer;
	protected ImageView aztecImageView;
	protected ProgressBar aztecProgressBar;
	protected ImageView aztecErrorImage;
	protected View aztecLoadingBackground;
	protected View resetStorage;
	protected View resetStorageDefault;
	protected View storageIdWrapper;
	protected ProgressBar progressBar;

	/**
	 * canRemove sets whether the delete menu item is visible. aztecLoaded makes the first non-null
	 * Aztec code final. shareReady blocks a second share dialog until the first one has shown.
	 */
	private boolean canRemove, aztecLoaded, shareReady;
	private String configId, aztecCode;
	private ShareDialog shareDialog;
	private PresenterActions presenter;
	private MaterialDialog removeDialog;

	//Extras
	private static final String EXTRA_CONFIG_ID = "configID";
	//State
	private static final String AZTEC_STATE = "AztecCodeTag";

	/**
	 * The id goes into the arguments rather than a field so it survives recreation; parseExtras
	 * reads it back in onViewCreated.
	 */
	public static ConfigurationDetailsFragment newInstance(String id) {
		Bundle args = new Bundle();
		args.putString(EXTRA_CONFIG_ID, id);

		ConfigurationDetailsFragment fragment = new ConfigurationDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_configuration_details, container, false);
		ButterKnife.bind(this, v);
		setTrackingEnabled(true);
		return v;
	}

	@Override
	public void onDestroyView() {
		// The share dialog is closed before the view goes away, and only when it is added and the
		// fragment is active and resumed.
		dismissShareDialog();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// configId must be read before createPresenter and bindConfiguration, which both use it.
		// The saved Aztec string must be restored before bindConfiguration so a known code is
		// shown instead of requested.
		parseExtras();
		restoreAztecState(savedInstanceState);
		// This must run before createPresenter, because the presenter's constructor may call
		// setRemovable(false). Swapping the two lines would overwrite that answer with true.
		canRemove = true;
		setHasOptionsMenu(true);
		getMainScreen().setToolbarTitle(getString(R.string.configurations_details_fragment_title));
		getMainScreen().setToolbarLogo(null);
		getMainScreen().setButtonsEnabled(true, true);
		getMainScreen().setCurrentFragmentTag("ConfDetailsFragment");
		createPresenter();
		bindConfiguration();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_share_configuration:
				showShareDialog();
				return true;
			case R.id.removeMenuBtn:
				showRemoveDialog();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.config_details_menu, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.removeMenuBtn) {
				// Only the delete item depends on canRemove; the share item is always shown.
				item.setVisible(canRemove);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopening the screen unblocks sharing, even if a dialog never reported onShow.
		shareReady = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the Aztec string is saved; the configuration itself is reloaded from the database
		// by id.
		outState.putString(AZTEC_STATE, aztecCode);
	}

	//-----------------ConfigurationDetailsView-----------------

	@Override
	public void showConfiguration(String id) {
		// The presenter calls this after replacing the row with a network copy, so the id may
		// differ from the original argument.
		configId = id;
		bindConfiguration();
	}

	@Override
	public File getFilesDir() {
		return getContext().getFilesDir();
	}

	@Override
	public void resetLoadingState() {
		// Undoes a loading look: the storage id row is fully opaque again and the progress bar is
		// hidden.
		storageIdWrapper.setAlpha(1);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setRemovable(boolean removable) {
		this.canRemove = removable;
	}

	@Override
	public void navigateBack() {
		MainScreenView mainScreenView = getMainScreen();
		try {
			// popBackStack throws IllegalStateException once the fragment manager has saved its
			// state. Here the exception is printed and the screen stays where it is.
			mainScreenView.getSupportFragmentManager().popBackStack();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void showAztecCode(String aztecCode) {
		// Once a code has been shown, later calls change nothing. A null result leaves aztecLoaded
		// false, so a retry can still fill the image.
		if (!aztecLoaded) {
			aztecProgressBar.setVisibility(View.GONE);
			aztecErrorImage.setVisibility(View.GONE);
			aztecLoadingBackground.setVisibility(View.GONE);

			if (aztecCode != null) {
				aztecLoaded = true;
				this.aztecCode = aztecCode;
				// Only the text after the first comma is decoded. With "x,abc", "abc" is decoded;
				// with no comma, indexOf gives -1 and substring(0) decodes the whole string.
				int start = this.aztecCode.indexOf(",");
				byte[] decodedImage = Base64.decode(this.aztecCode.substring(start + 1), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
				aztecImageView.setImageBitmap(bitmap);
				aztecImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(getActivity() != null){
							Intent aztecIntent = new Intent(getActivity(), AztecFullscreenActivity.class);
							// The full string, with any text before the comma, is passed on, and
							// the fullscreen screen receives it as is.
							aztecIntent.putExtra("Base64CodeTag", ConfigurationDetailsFragment.this.aztecCode);
							startActivity(aztecIntent);
							getActivity().overridePendingTransition(R.anim.fade_in, 0);
						}
					}
				});
			} else {
				// No code: the error image stays visible over the loading background until it is
				// tapped.
				aztecLoadingBackground.setVisibility(View.VISIBLE);
				aztecErrorImage.setVisibility(View.VISIBLE);
				aztecErrorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aztecErrorImage.setVisibility(View.GONE);
						aztecProgressBar.setVisibility(View.VISIBLE);
						// A tap hides the error, shows the spinner and asks again; the result
						// comes back through showAztecCode.
						presenter.requestAztecCode();
					}
				});
			}
		}
	}

	@Override
	public void showErrorResource(int errorMessage) {
		showMessageResource(errorMessage);
	}

	@Override
	public void showError(String errorMessage) {
		showToast(errorMessage);
	}

	//-----------------PRIVATE METHODS-----------------

	private MainScreenView getMainScreen() {
		return (MainScreenView) getActivity();
	}

	private void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isAdded() && isActive() && wasResumed()) {
			shareDialog.dismiss();
		}
	}

	private void bindConfiguration() {
		ConfigurationModel config = presenter.getConfiguration(configId);
		storageID.setText(config.storageID);
		configName.setText(config.name);
		configHashTV.setText(config.hash);
		configIdTV.setText(config.id);
		updateLogo(config.thumbnail, config.customLogo);

		// Numeric ids from 0 to 100 get no Aztec code, and the container is hidden. Any other id
		// shows the saved string, or requests one when none was saved.
		if (isConfigIdValid()) {
			aztecContainer.setVisibility(View.GONE);
		} else {
			if (aztecCode == null) {
				presenter.requestAztecCode();
			} else {
				showAztecCode(aztecCode);
			}
		}
	}

	private void parseExtras() {
		Bundle args = getArguments();
		if (args != null) {
			configId = args.getString(EXTRA_CONFIG_ID);
		}
	}

	private void restoreAztecState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			aztecCode = savedInstanceState.getString(AZTEC_STATE);
		}
	}

	private void showShareDialog() {
		// shareReady is cleared at once, so a second tap before the dialog has shown does nothing;
		// onShow sets it again.
		if (shareReady && isActive() && wasResumed() && getFragmentManager() != null) {
			shareReady = false;
			ShareDialog.Builder shareDialogBuilder = new ShareDialog.Builder();
			shareDialogBuilder
					.setTitle(getResources().getString(R.string.configuration_details_share_title))
					.setContent(buildShareUrl())
					.setSubject(getString(R.string.share_default_subject))
					.setShareType("text/plain");

			shareDialog = shareDialogBuilder.build();
			shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
				@Override
				public void onShow() {
					shareReady = true;
				}
			});
			shareDialog.show(getFragmentManager(), "ShareDialog");
		}
	}

	private String buildShareUrl() {
		return "solbedor://share?configuration=" + encodeConfigId();
	}

	private String encodeConfigId() {
		return Base64.encodeToString(configId.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	private void showRemoveDialog() {
		if (isActive() && wasResumed()) {
			removeDialog = new MaterialDialog.Builder(getContext())
					.cancelable(true)
					.title(R.string.dialog_warning_title)
					.content(R.string.configurations_switcher_remove_dialog_content)
					.positiveText(R.string.dialog_delete)
					.negativeText(R.string.dialog_cancel)
					.onPositive(createDeleteCallback())
					.onNegative(createCancelCallback())
					.build();
			removeDialog.show();
		}
	}

	private MaterialDialog.SingleButtonCallback createCancelCallback() {
		return new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				if (isActive() && wasResumed())
					dialog.dismiss();
			}
		};
	}

	private MaterialDialog.SingleButtonCallback createDeleteCallback() {
		return new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				if (isActive()) {
					// The server delete request is started with the application context, so it
					// does not hold the fragment. The dialog is dismissed only when the fragment
					// was resumed.
					DeleteConfigurationRequestIntentService.startDeleteRequest(getContext().getApplicationContext(), configId);
					if (wasResumed()) {
						dialog.dismiss();
					}
				}
				// The local delete runs even when the fragment is no longer active. It updates the
				// active selection, the database and the files, then pops the screen.
				presenter.deleteConfiguration(configId);
			}
		};
	}

	private void createPresenter() {
		// The constructor loads the valid configurations and calls setRemovable at once, so the
		// view must be ready to receive that call here.
		this.presenter = new ConfigurationDetailsPresenter(
				this,
				ConfigurationDatabase.getInstance(getContext()),
				new FileSaver(getContext(), configId, null, null),
				new ConfigurationPrefs(getContext()),
				configId);
	}

	private void fadeInTopImages() {
		topImagesContainer.animate().alpha(1f).setDuration(200);
	}


	@Override
	public void updateLogo(String thumbnail, String customLogo) {
		// Branches in order: ids 0 to 100 use the built-in logo, then a local thumbnail path, then
		// a remote logo to download, and otherwise no logo at all.
		if (isIdValid(configId)) {
			configLogo.setVisibility(View.VISIBLE);
			configLogo.setImageResource(R.drawable.snp_logo_big);
			topImagesContainer.setAlpha(1f);
		} else if (thumbnail != null) {
			String fileName = ImageStorage.lastPathSegment(thumbnail);
			// The cache entry under the file's last path segment is dropped first, so a logo saved
			// again at the same path is read afresh.
			PicassoHolder.getMemoryCache(getContext()).remove(fileName);
			PicassoHolder.getPicasso(getContext())
					.load(thumbnail)
					.noFade()
					.into(configLogo, new Callback() {
						@Override
						public void onSuccess() {
							configLogo.setVisibility(View.VISIBLE);
							fadeInTopImages();
						}

						@Override
						public void onError(Exception e) {
						}
					});
		} else if (customLogo != null) {
			// After the download, the presenter stores the local path and calls updateLogo again
			// with it as the thumbnail, so the logo is shown through the branch above.
			presenter.downloadLogo(customLogo);
		} else {
			//Adjust top logo screen
			aztecContainer.setPadding(0, 0, 0, 0);
			// Without a logo, the image is removed from the layout, and the top images still fade
			// in so the rest of the header becomes visible.
			configLogo.setVisibility(View.GONE);
			fadeInTopImages();
		}
	}

	/**
	 * A numeric id from 0 to 100 inclusive counts as valid. For example, "42" is valid and "101"
	 * is not. A non-numeric or null id throws NumberFormatException, which is printed, and the
	 * result is false.
	 */
	protected boolean isIdValid(String configurationID) {
		try {
			int id = Integer.parseInt(configurationID);
			if (id >= 0 && id <= 100) {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same test as isIdValid, applied to the configId field.
	 */
	private boolean isConfigIdValid() {
		try {
			int configIdInt = Integer.parseInt(configId);
			if (configIdInt >= 0 && configIdInt <= 100) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getScreenName() {
		return "Configuration Details";
	}
}
