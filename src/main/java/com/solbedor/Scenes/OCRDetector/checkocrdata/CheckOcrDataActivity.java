/*
 * Shows OCR results in an editable list and returns the accepted values to the caller. Arguments
 * arrive as IntentBuilder extras: a parcelable list, or a JSON string that replaces it. Each
 * item's value is copied into previousValue at creation, so later edits can trigger a confirm
 * dialog on back. Accept passes the adapter items to OcrDataSaverImpl, whose callback onTextEdited
 * finishes with RESULT_OK. Scan again starts the detector for a result and rebuilds the list from
 * what it returns. While the screen is resumed, four notifiers stay registered unless a saved
 * version of 73 or more requires an update. Configuration-change and blocked messages finish the
 * screen with custom result codes.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.solbedor.Messaging.BundleProcessedNotifier;
import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.ForceUpdateNotifier;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.R;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.OCRDetector.checkocrdata.adapter.CheckOcrDataViewAdapter;
import com.solbedor.Utils.Base.BaseActivity;
import com.solbedor.Utils.Design.animation.FadeHelper;
import com.solbedor.storage.ConfigurationDatabase;

import java.util.ArrayList;

public class CheckOcrDataActivity extends BaseActivity implements ItemTextListener, Toolbar.OnMenuItemClickListener {
	/**
	 * Returned through setResult, not used to start an activity, when a blocked message matches
	 * this configuration.
	 */
	public static final int BLOCKED_REQUEST_CODE = 22;
	/**
	 * Returned through setResult, together with the changed model, when a configuration change
	 * arrives.
	 */
	public static final int CHANGED_CONFIGURATION_REQUEST_CODE = 29;
	/**
	 * Only a RESULT_OK answer to this request reloads the list in onActivityResult.
	 */
	private static final int SCAN_AGAIN_REQUEST_CODE = 53;
	/**
	 * Bundle key under which the adapter items survive recreation.
	 */
	private static final String SAVED_STATE_RECYCLER_VIEW = "recyclerViewState";

	protected View hidingView;
	protected View loadingTextView;
	protected RecyclerView recyclerView;
	protected Toolbar toolbar;
	private CheckOcrDataViewAdapter adapter;
	private String jsonTag;
	private String configurationId;
	private OcrListModel ocrListModel;
	private ModuleModel module;
	private String defaultFormId;
	private LinearLayoutManager layoutManager;
	private OcrDataListener ocrDataSaver;
	private ForceUpdateNotifier forceUpdateMonitor;
	private UserBlockedNotifier ocrResultReceiver;
	private BundleProcessedNotifier bundleInfoPublisher;
	private ConfigurationChangedPublisher configPublisher;
	private MaterialDialog dialog;

	private void setStatusBarColor(int colorRes) {
		// The status bar colour is only changed from Lollipop on; older versions keep theirs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
		}
	}

	private void cancelNotification(String conId) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Cancels the notification whose tag is the configuration id and whose id is 5721.
			notificationManager.cancel(conId, 5721);
		}
	}

	/**
	 * Creates forceUpdateMonitor if it does not exist yet. Returns true only when a
	 * version is saved and it is at least 73; -1 or 72 give false, 80 gives true.
	 */
	private boolean isUpdateRequired() {
		if (forceUpdateMonitor == null) {
			forceUpdateMonitor = new ForceUpdateNotifier(this);
		}
		int currentUnblocked = ForceUpdateNotifier.getSavedVersion(this);
		return currentUnblocked != -1 && 73 <= currentUnblocked;
	}

	private boolean hasUnsavedChanges() {
		// Any item whose value differs from its previousValue counts as a change. Example: "A13"
		// against "A12" returns true, while two nulls count as equal. A null model or list counts
		// as unchanged.
		if (ocrListModel != null && ocrListModel.getOcrModels() != null) {
			for (OCRModel item : ocrListModel.getOcrModels()) {
				if (!TextUtils.equals(item.value, item.previousValue)) {
					return true;
				}
			}
		}
		return false;
	}

	private void finishWithFade() {
		// Listeners are stopped before finish so no notifier callback reaches an activity that is
		// going away.
		stopAllListeners();
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void restartScan() {
		runWithTransition(new Runnable() {
			@Override
			public void run() {
				// module must already be set by readArguments, since its id limits are read here;
				// setFirstOpen(false) marks this as a repeat open of the detector.
				OcrDetectorActivity.IntentBuilder builder = new OcrDetectorActivity.IntentBuilder(CheckOcrDataActivity.this)
						.setModuleModel(module)
						.setConfigurationId(configurationId)
						.setMaxValue(module.maxLength)
						.setMinValue(module.minLength)
						.setDefaultFormId(defaultFormId);
				builder.setFirstOpen(false);
				Intent intent = builder.build();
				startActivityForResult(intent, SCAN_AGAIN_REQUEST_CODE);
			}
		}, true);
	}

	private void markValuesAsPrevious() {
		if (ocrListModel != null) {
			// Sets the baseline for hasUnsavedChanges, so the list as loaded counts as unchanged.
			for (OCRModel item : ocrListModel.getOcrModels()) {
				item.previousValue = item.value;
			}
		}
	}

	private void initPresenter() {
		ocrDataSaver = new OcrDataSaverImpl(this, ConfigurationDatabase.getInstance(this));
	}

	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The cast requires getOcrModels to return an ArrayList, otherwise ClassCastException is
		// thrown.
		adapter = new CheckOcrDataViewAdapter((ArrayList<OCRModel>) ocrListModel.getOcrModels());
		recyclerView.setAdapter(adapter);
	}

	private void setupToolbar() {
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp_menu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves straight away when nothing was edited, and asks first when something was.
				if (!hasUnsavedChanges()) {
					onBackPressed();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else {
					showConfirmDialog(true);
				}
			}
		});
		toolbar.inflateMenu(R.menu.ocr_menu);
		toolbar.setOnMenuItemClickListener(this);
	}

	private void initBundleInfoPublisher() {
		if (bundleInfoPublisher == null) {
			bundleInfoPublisher = new BundleProcessedNotifier(this);
		}
		// registerReceivers runs on every onResume, so the registered or listening flag prevents a
		// second registration of the same notifier.
		if (!bundleInfoPublisher.registered) {
			bundleInfoPublisher.registerListener(new BundleProcessedNotifier.BundleProcessedCallback() {

				@Override
				public void onBundleProcessed(BundleInfoModel model) {
				}
			});
		}
	}

	private void initConfigPublisher() {
		if (configPublisher == null) {
			configPublisher = new ConfigurationChangedPublisher(this);
		}
		if (!configPublisher.listening) {
			configPublisher.startListening(new ConfigurationChangedPublisher.ChangeCallback() {
				@Override
				public void onConfigurationChanged(ConfigurationChangedPublisher.Model model) {
					// The changed model goes back under "model" with result code 29, and the
					// screen closes with a fade.
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("model", model);
					intent.putExtras(mBundle);
					setResult(CHANGED_CONFIGURATION_REQUEST_CODE, intent);
					finishWithFade();
				}
			});
		}
	}

	private void initForceUpdateMonitor() {
		if (forceUpdateMonitor == null) {
			forceUpdateMonitor = new ForceUpdateNotifier(this);
		}
		if (!forceUpdateMonitor.registered) {
			forceUpdateMonitor.registerListener(new ForceUpdateNotifier.ForceUpdateCallback() {
				@Override
				public void onForceUpdate() {
					// Shows the fixed text, then detaches every notifier without finishing the
					// screen.
					Toast.makeText(CheckOcrDataActivity.this, "onForceUpdate", Toast.LENGTH_SHORT).show();
					stopAllListeners();
				}
			});
		}
	}

	/**
	 * Each init method creates its notifier only once and registers it only when it is not yet
	 * registered, so calling this repeatedly is harmless.
	 */
	private void registerReceivers() {
		initForceUpdateMonitor();
		initOcrResultReceiver();
		initConfigPublisher();
		initBundleInfoPublisher();
	}

	private void initOcrResultReceiver() {
		if (ocrResultReceiver == null) {
			ocrResultReceiver = new UserBlockedNotifier(this);
		}
		if (!ocrResultReceiver.registered) {
			ocrResultReceiver.registerListener(new UserBlockedNotifier.UserBlockedCallback() {
				@Override
				public void onBlocked(String errorText, int code, String conId) {
					// The match check runs in onConfigurationResult, but the notification for
					// conId is cancelled whether or not it matches.
					onConfigurationResult(errorText, code, conId);
					cancelNotification(conId);
				}
			});
		}
	}

	private void stopBundleInfoPublisher() {
		if (bundleInfoPublisher != null) {
			bundleInfoPublisher.unregister();
		}
	}

	private void stopConfigPublisher() {
		if (configPublisher != null) {
			configPublisher.stopListening();
		}
	}

	private void stopAllListeners() {
		stopForceUpdateMonitor();
		stopConfigPublisher();
		stopOcrResultReceiver();
		stopBundleInfoPublisher();
	}

	private void stopOcrResultReceiver() {
		if (ocrResultReceiver != null) {
			ocrResultReceiver.unregister();
		}
	}

	private void showConfirmDialog(boolean isBack) {
		// isBack picks both the positive label and its action, leave or rescan. The negative
		// button has no handler and only dismisses the dialog.
		String positiveText = getString(isBack ? R.string.dialog_back : R.string.dialog_scan_again);

		dialog = new MaterialDialog.Builder(this)
				.title(R.string.ocr_title_text)
				.content(R.string.ocr_info_text)
				.positiveText(positiveText)
				.negativeText(R.string.dialog_cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (isBack) {
							onBackPressed();
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						} else
							restartScan();
					}

				})
				.build();
		dialog.show();
	}

	@Override
	public void onTextEdited(String value) {
		// The edited JSON goes back under "ocrValueTag" with the module id under "conid", and the
		// screen closes with no animation.
		Intent dataIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("ocrValueTag", value);
		mBundle.putString("conid", module.id);
		dataIntent.putExtras(mBundle);
		setResult(Activity.RESULT_OK, dataIntent);
		finish();
		overridePendingTransition(0, 0);
	}

	public void stopForceUpdateMonitor() {
		if (forceUpdateMonitor != null) {
			forceUpdateMonitor.unregister();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed rescan leaves the current list as it is.
		if (requestCode == SCAN_AGAIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			handleResultIntent(intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_ocr_data);
		ButterKnife.bind(this);
		// Order matters: readArguments fills ocrListModel, which markValuesAsPrevious and
		// setupRecyclerView read, and initPresenter must run before the accept menu item can be
		// used.
		readArguments(getIntent().getExtras());
		markValuesAsPrevious();
		initPresenter();
		setupRecyclerView();
		setupToolbar();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ocr:
				showConfirmDialog(false);
				break;
			case R.id.accept:
				// The saver serialises the guid and the current adapter rows, and the result comes
				// back through onTextEdited.
				ocrDataSaver.onDataLoaded(ocrListModel.getGuid(), adapter.getItems());
				break;
			default:
				break;
		}

		// Every menu item counts as handled, unknown ones included.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent replaces the arguments. If the saved version is 73 or more, the listeners
		// are stopped and the saved version cleared; for example, 80 stops and clears, while 72
		// does nothing here.
		readArguments(intent.getExtras());
		if (isUpdateRequired()) {
			stopAllListeners();
			ForceUpdateNotifier.clearSavedVersion(this);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs before onResume, so the blocked receiver is detached here and only
		// re-registered in onResume. It is then live only between onResume and onStop.
		stopOcrResultReceiver();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The restored rows replace both the adapter items and the model's list contents, so
			// accept and the unsaved-changes check see the same data.
			ArrayList<OCRModel> restoredItems = savedInstanceState.<OCRModel>getParcelableArrayList(SAVED_STATE_RECYCLER_VIEW);
			adapter.setItems(restoredItems);
			if (ocrListModel != null && ocrListModel.getOcrModels() != null && restoredItems != null) {
				ocrListModel.getOcrModels().clear();
				ocrListModel.getOcrModels().addAll(restoredItems);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The hiding view is still visible after a rescan transition, so it is faded out and the
		// status bar colour from runWithTransition is undone.
		if (hidingView.getVisibility() == View.VISIBLE) {
			FadeHelper.fadeOut(hidingView, loadingTextView, true);
			setStatusBarColor(R.color.colorPrimaryDark);
		}
		// With a saved version of 73 or more, listeners stay off and the version is kept.
		// Otherwise, for example with 72 or none, the receivers are registered and the saved
		// version is cleared.
		if (isUpdateRequired()) {
			stopAllListeners();
		} else {
			registerReceivers();
			ForceUpdateNotifier.clearSavedVersion(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's rows, including edits, under the key that onRestoreInstanceState
		// reads.
		outState.putParcelableArrayList(SAVED_STATE_RECYCLER_VIEW, adapter.getItems());
	}

	@Override
	protected void onStop() {
		stopOcrResultReceiver();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopAllListeners();
		super.onDestroy();
	}

	private void handleResultIntent(Intent intent) {
		// Rebuilds the saver and the adapter from the rescan's extras, with no new baseline for
		// previousValue.
		readArguments(intent.getExtras());
		initPresenter();
		setupRecyclerView();
	}

	private void readArguments(Bundle args) {
		// args must not be null. Absent keys give null for the model, the module and the two ids.
		ocrListModel = args.getParcelable("ocrListModelResultTag");
		module = (ModuleModel) args.getSerializable("modelTag");
		jsonTag = args.getString("jsonTag");
		configurationId = args.getString("configIdd", null);
		defaultFormId = args.getString("defaultFormId", null);
		// A JSON string, when present, is parsed by Gson and replaces any parcelable model read
		// above.
		if (jsonTag != null) {
			ocrListModel = new OcrListModel();
			ocrListModel = new GsonBuilder()
					.serializeNulls()
					.create()
					.fromJson(jsonTag, OcrListModel.class);
		}
	}

	private void runWithTransition(Runnable runnable, boolean showLoadingText) {
		FadeHelper.fadeIn(this, hidingView, loadingTextView, runnable, showLoadingText);
		// The black status bar lasts until onResume sees the hiding view still visible and
		// restores the primary dark colour.
		setStatusBarColor(R.color.permanentBlack);
	}

	public void onConfigurationResult(String errorText, int code, String configurationId) {
		// Only messages for this configuration id with code 5 close the screen. Other codes or ids
		// are ignored, and the notification is still cancelled by the caller.
		if (this.configurationId.equals(configurationId) && code == 5) {
			ocrDataSaver.onLoadingChanged(true);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("message", errorText);
			returnIntent.putExtra("mode", code);
			returnIntent.putExtra("configurationId", configurationId);
			setResult(BLOCKED_REQUEST_CODE, returnIntent);
			finishWithFade();
		}
	}

	/**
	 * Only non-null fields become extras, under the same keys that readArguments reads. The "max"
	 * and "min" keys are not read by this activity.
	 */
	public static class IntentBuilder {
		private Context context;
		private OcrListModel ocrListModel;
		private ModuleModel module;
		private String json;
		private String defaultFormId;
		private String configurationId;
		private Integer maxLength;
		private Integer minLength;

		public IntentBuilder(Context context) {
			this.context = context;
		}

		public IntentBuilder setOcrListModel(OcrListModel ocrListModel) {
			this.ocrListModel = ocrListModel;
			return this;
		}

		/**
		 * Has the same effect as setModuleModel; both fill the same field.
		 */
		public IntentBuilder setModule(ModuleModel module) {
			this.module = module;
			return this;
		}

		public IntentBuilder setJson(String json) {
			this.json = json;
			return this;
		}

		public IntentBuilder setDefaultFormId(String defaultFormId) {
			this.defaultFormId = defaultFormId;
			return this;
		}

		public IntentBuilder setMinLength(int minLength) {
			// Zero or negative values keep the field null, so no "min" extra is written:
			// setMinLength(0) adds nothing, and setMinLength(4) adds 4.
			if (minLength > 0) {
				this.minLength = minLength;
			}
			return this;
		}

		public IntentBuilder setConfigurationId(String configurationId) {
			this.configurationId = configurationId;
			return this;
		}

		private Bundle buildArguments() {
			Bundle extras = new Bundle();
			if (module != null) {
				extras.putSerializable("modelTag", module);
			}
			if (ocrListModel != null)
				extras.putParcelable("ocrListModelResultTag", ocrListModel);
			if (json != null) {
				extras.putString("jsonTag", json);
			}
			if (configurationId != null) {
				extras.putString("configIdd", configurationId);
			}
			if (defaultFormId != null) {
				extras.putString("defaultFormId", defaultFormId);
			}
			if (maxLength != null) {
				extras.putInt("max", maxLength);
			}
			if (minLength != null) {
				extras.putInt("min", minLength);
			}
			return extras;
		}

		public IntentBuilder setMaxLength(int maxLength) {
			// Follows the same rule as setMinLength: only positive values produce a "max" extra.
			if (maxLength > 0) {
				this.maxLength = maxLength;
			}
			return this;
		}

		public IntentBuilder setModuleModel(ModuleModel module) {
			this.module = module;
			return this;
		}

		public Intent build() {
			Intent intent = new Intent(context, CheckOcrDataActivity.class);
			intent.putExtras(buildArguments());
			return intent;
		}
	}
}
