/*
 * Shows a form screen built from module models. The presenter is created with this fragment as its
 * view, and showModules turns each module into a control whose view is stacked in
 * controlsContainer, keeping formControls in the same order. Controls ask the fragment to open
 * capture screens (scanners, recorders, image and OCR screens) with startActivityForResult, and
 * onActivityResult sends each result back to a control by id. Configuration and module events act
 * at once, or are parked in pendingAction and pendingMessage while the fragment is paused, showing
 * a dialog or busy, and applyPendingUpdate replays them on resume or when a dialog is dismissed.
 * An alert panel replaces the controls when the configuration is blocked or deleted or needs
 * reauthentication, and configState decides what its button does.
 */
package com.solbedor.Scenes.Form;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormFieldType;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.PickedDateModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeCreator;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.OCRDetector.checkocrdata.CheckOcrDataActivity;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Scenes.SignatureViewer.SignatureViewerActivity;
import com.solbedor.Scenes.VideoRecorder.VideoRecorderActivity;
import com.solbedor.Scenes.VoiceRecorder.VoiceRecorderActivity;
import com.solbedor.Utils.Base.LocationSendFragment;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.LocationHelper;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.Utils.TemporaryFormStorage;
import com.solbedor.Utils.WaitingForAuthorization;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.TemporaryFormDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import pl.zalnozo.datetimepickerdialog.DateTimePicker.DateTimePickerMaterialDialog;
import pl.zalnozo.datetimepickerdialog.DateTimePicker.OnDateTimeSetListener;

/**
 * Implements FormView so the presenter and the controls can call back into the screen; shared
 * screen state such as the authorization list, toolbar and tabs lives in the main activity.
 */
public class FormFragment extends LocationSendFragment implements FormView
{
	protected ScrollView scrollView;
	protected LinearLayout controlsContainer;
	protected View alertConfigurationLayout;
	protected TextView alertConfigurationNameTextView;
	protected TextView alertConfigurationBlockedReason;
	protected LinearLayout alertConfigurationBlockedReasonLayout;
	protected TextView alertConfigurationMessageTextView;
	protected CardView alertChangeConfigurationButton;
	protected TextView alertConfigurationButtonText;

	/**
	 * One control per module, in module order, so index i matches child i of controlsContainer,
	 * entry i of the draft values and the per-control saved state. showModules replaces the list,
	 * and every teardown path clears it before the views are removed.
	 */
	private List<FormFieldType> formControls;
	private FormPresenter presenter;
	// 1: reauthentication required, 0: change configuration
	private int configState;

	private String moduleName;
	private String formId;
	private String configId;
	private String temporaryId;

	/**
	 * True while the info panel is open, meaning hideAnimation ran on the controls;
	 * toggleInfoPanel flips it before building the animators.
	 */
	private boolean expanded;
	/**
	 * True from the start to the end of the info animation; info menu taps are ignored meanwhile
	 * so two animations never overlap.
	 */
	private boolean animating;
	/**
	 * Turns true once any control reports isValid and is never reset, so the info menu item stays
	 * available after that.
	 */
	private boolean infoVisible = false;
	/**
	 * Set by onPause and whenever a dialog opened through attachDialogListeners is shown; only
	 * resetPendingState clears it. While it is set, incoming events are stored rather than applied
	 * to the UI.
	 */
	private boolean paused;
	/**
	 * Mirrors showProgress; while it is true, events are deferred as when paused, and a module
	 * event 5 cancels the running requests.
	 */
	private boolean busy;
	/**
	 * Text replayed as a toast by applyPendingUpdate; null makes cases 4 and 5 fall back to the
	 * alert or to leaving the form.
	 */
	private String pendingMessage;
	/**
	 * Deferred event type, -1 for none. Only 2, 4 and 5 are replayed; any other stored value is
	 * cleared without effect.
	 */
	private int pendingAction = -1;
	/**
	 * True from launching a child screen until a result with extras comes back; a content change
	 * during that time is turned into pendingRefresh so the form is not torn down under the child
	 * screen.
	 */
	private boolean awaitingResult;
	/**
	 * Set when the configuration content changes while a child screen is open; onActivityResult
	 * then leaves the form once the returned value has been delivered.
	 */
	private boolean pendingRefresh;
	/**
	 * Holds the platform date and time pickers so onDetach can dismiss them; MaterialDialog-based
	 * dialogs use the inherited dialog field instead.
	 */
	private Dialog currentDialog;
	private View rootView;
	/**
	 * Cached in onCreateView; the same activity is also reached through the MainScreenView cast in
	 * getMainActivity.
	 */
	private MainScreenActivity mainActivity;

	/**
	 * Makes sure the activity has an authorization entry tokened with this configuration, and
	 * marks every other entry as waiting.
	 */
	public void checkAuthorization()
	{
		// Creates the entry on first visit. While a deep link is being handled, the entry is
		// marked as not waiting, so it counts as already authorized.
		WaitingForAuthorization waitingForAuthorization = mainActivity.findAuthorization(configId);
		if(waitingForAuthorization==null)
		{
			waitingForAuthorization = new WaitingForAuthorization();
			mainActivity.addAuthorization(waitingForAuthorization);
		}
		if(mainActivity.isDeepLinkHandling())
			waitingForAuthorization.setWaiting(false);
		waitingForAuthorization.setToken(configId);

		revokeOtherAuthorizations(configId);

		// Posted to the main looper, so the blocked, reauthentication or controls decision runs
		// after the current lifecycle callback returns, using the configuration the presenter
		// holds at that moment.
		new Handler().post(() ->
		{
			if(presenter.getCurrentConfiguration().isBlocked)
			{
				showConfigurationBlocked(presenter.getCurrentConfiguration());
			}
			else
			{
				// Reauthentication is shown only when the activity reports this configuration as
				// accepted and its user info asks for it; in every other case the controls are
				// shown.
				if (mainActivity.isAuthorizationAccepted(configId) &&
						(presenter.getCurrentConfiguration().userInfo != null && presenter.getCurrentConfiguration().userInfo.reauthenticate))
					showReauthentication(presenter.getCurrentConfiguration());
				else
					showControlsContainer();
			}
		});
		presenter.checkReauthentication();
	}

	/**
	 * The parameter receives a configuration id; each entry with a different token is set back to
	 * waiting, so only the current configuration keeps its state.
	 */
	private void revokeOtherAuthorizations(String formId)
	{
		for (WaitingForAuthorization w : mainActivity.getAuthorizationList())
			if (!TextUtils.equals(w.getToken(), formId))
				w.setWaiting(true);
	}

	/**
	 * Marks the entry for the given configuration as waiting when its user info requires
	 * reauthentication; the entry found by findAuthorization is dereferenced only in that case.
	 */
	private void reauthenticateIfRequired(String configuration)
	{
		WaitingForAuthorization auth = mainActivity.findAuthorization(configuration);

		if (presenter.getConfiguration(configuration).userInfo!=null &&
				presenter.getConfiguration(configuration).userInfo.reauthenticate)
		{
			auth.setWaiting(true);
		}
	}

	/**
	 * Request code 19 routes the permission result to the case that starts requestLocation on
	 * grant.
	 */
	private boolean ensureLocationPermission()
	{
		return requestLocationPermission(19);
	}

	/**
	 * Request code 23 routes the permission result to the case that shows the denied dialog on
	 * refusal.
	 */
	private boolean ensureGpsPermission()
	{
		return requestLocationPermission(23);
	}

	public String getBlockedReason(String configId)
	{
		return UserBlockedNotifier.getBlockedReason(getContext(), configId);
	}

	@Override
	public String getConfigurationId(){
		return this.configId;
	}

	/**
	 * Reloads the form in place when the form still exists in the presenter's data; a null name
	 * means it is gone and the alert for the given type is shown instead.
	 */
	public void handleConfigurationChange(String message, int type)
	{
		String currentForm = presenter.getFormName(getFormId());
		if (currentForm == null)
			showConfigurationAlert(type);
		else
		{
			// Hides the content first so removing and rebuilding the controls is not seen;
			// setContentVisible(0) then fades it back in.
			setContentVisible(1);
			getMainActivity().setToolbarTitle(currentForm);
			formControls.clear();
			clearPresenterState();
			controlsContainer.removeAllViews();
			// A draft id is passed only when the form was opened from a draft; otherwise an empty
			// id is passed.
			presenter.showModules(getArguments().getString("isTemporary")!=null? temporaryId : "");
			setContentVisible(0);
			showToast(message);
		}
	}

	/**
	 * configState 0 makes the alert button open the configurations screen if the alert is shown
	 * again later.
	 */
	public void showControlsContainer()
	{
		configState = 0;
		alertConfigurationLayout.setVisibility(View.GONE);
		controlsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing until the presenter has been created.
	 */
	public void clearPresenterState()
	{
		if (presenter == null)
			return;

	    presenter.notifyChanged();
	}

	/**
	 * Replays the one stored event, then clears all deferral state, including paused and busy.
	 * Case 4 shows the stored toast, or the configuration-deleted alert when there is no message;
	 * case 2 reloads the form; case 5 shows the toast or leaves the form.
	 */
	public void applyPendingUpdate()
	{
		if (pendingAction!=-1)
		{
			switch (pendingAction)
			{
				case 4:
				{
					if (pendingMessage != null)
						showToast(pendingMessage);
					else
						showConfigurationAlert(4);
					break;
				}
				case 2:
				{
					handleConfigurationChange(pendingMessage, 2);
					break;
				}
				case 5:
				{
					if (pendingMessage != null)
						showToast(pendingMessage);
					else
						onSubmitError();
					break;
				}
			}
		}
		resetPendingState();
	}

	/**
	 * Also turns off finish-on-save, which onModuleEvent turns on for a deferred event 5.
	 */
	private void resetPendingState()
	{
		pendingMessage = null;
		pendingAction = -1;
		busy = false;
		paused = false;
		presenter.setFinishOnSave(false);
	}

	/**
	 * Returns the index of the first child with any part visible on screen, scanning from the top;
	 * returns 0 when there are no children or none is visible.
	 */
	private int findFirstVisibleControlIndex()
	{
		for (int i = 0; i < controlsContainer.getChildCount(); i++)
		{
			View v  = controlsContainer.getChildAt(i);
			Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
			if (controlsContainer.getChildVisibleRect(v, rect, null))
				return i;
		}
		return 0;
	}

	private MainScreenView getMainActivity(){
		return (MainScreenView) getActivity();
	}

	/**
	 * The "isTemporary" argument carries a draft id; without it a fresh random UUID is used. The
	 * id is stored as the current draft id, and onDestroy clears it to null.
	 */
	private void readArguments()
	{
		if (getArguments() == null)
			return;

		moduleName = getArguments().getString("module");
		formId = getArguments().getString("formId");
		configId = getArguments().getString("configID");
		if(getArguments().getString("isTemporary")!=null)
			temporaryId = getArguments().getString("isTemporary");
		else
			temporaryId = UUID.randomUUID().toString();

		TemporaryFormStorage.saveCurrentTempId(getContext(), temporaryId);
	}

	/**
	 * Applies draft values by position, so the controls must already exist in the same order as
	 * the stored list, and the list must be at least as long as formControls.
	 */
	private void applyReturnedValues()
	{
		Bundle bundle = getArguments();

		if (bundle != null && bundle.getString("isTemporary")!=null)
		{
			List<OutputValueModel> values = bundle.getParcelableArrayList("values");
			for(int i = 0; i < formControls.size(); i++)
				formControls.get(i).setOutputValue(values.get(i), getContext());
		}
	}

	/**
	 * Guarded by isActive and wasResumed so nothing is shown once the fragment has left the
	 * screen; each button checks the same guard again because it can be tapped later.
	 */
	private void showGpsDisabledDialog()
	{
		if ( isActive() && wasResumed() )
		{
			// Not cancelable, so the user must choose between opening the location settings and
			// cancelling.
			dialog = new MaterialDialog.Builder(getContext())
					.title(R.string.gps_disabled_dialog_title)
					.content(R.string.gps_disabled_dialog_content)
					.cancelable(false)
					.positiveText(R.string.dialog_enable)
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							if ( isActive() && wasResumed() )
							{
								dialog.dismiss();
								startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}

						}
					})
					.negativeText(R.string.dialog_cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							if ( isActive() && wasResumed() )
							{
								dialog.dismiss();
							}
						}
					})
					.build();

			// Registering the listeners marks the fragment paused while the dialog is up and
			// replays deferred events when it closes.
			attachDialogListeners(dialog);
			dialog.show();
		}
	}

	private void showGpsDeniedDialog()
	{
		if ( isActive() && wasResumed() )
		{
			// Cancelable, unlike the GPS-disabled dialog; the positive button opens this app's
			// system settings page.
			dialog = new MaterialDialog.Builder(getContext())
					.title(R.string.gps_denied_dialog_title)
					.content(R.string.gps_denied_dialog_content)
					.cancelable(true)
					.positiveText(R.string.permissions_denied_dialog_positive)
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							if ( isActive() && wasResumed() )
							{
								dialog.dismiss();
								SettingsFragment.openAppSettings(getActivity());
							}
						}
					})
					.negativeText(R.string.dialog_cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							if ( isActive() && wasResumed() )
							{
								dialog.dismiss();
							}
						}
					})
					.build();

			attachDialogListeners(dialog);
			dialog.show();
		}
	}

	/**
	 * Animates all controls at once between their full and info views. It records how much
	 * animated height sits above the first visible control, relative to the total, so the scroll
	 * position can be anchored.
	 */
	private void toggleInfoPanel()
	{
		AnimatorSet set = new AnimatorSet();
		List<Animator> anims = new ArrayList<>();
		// Read before any animation starts, so the anchor is the control visible now.
		int startPos = findFirstVisibleControlIndex();
		int beforeAnimate = 0;
		int animated = 0;

		if (!expanded)
		{
			expanded = true;
			// Only controls that return an animation result count. For example, with animated
			// heights 40, 60 and 100 and startPos 2, beforeAnimate is 100 and animated is 200,
			// giving a ratio of 0.5.
			for (int i = 0; i < formControls.size(); i++)
			{
				FormViewHolder.AnimationResult result = formControls.get(i).hideAnimation();
				if (result!=null)
				{
					anims.add(result.getAnimator());
					if (i < startPos)
						beforeAnimate += result.getHeight();
					animated += result.getHeight();
				}
			}
		}
		else
		{
			expanded = false;
			// When showing, both sums are built with negative signs, so the ratio stays positive:
			// -100 / -200 is still 0.5.
			for (int i = 0; i < formControls.size(); i++)
			{
				FormViewHolder.AnimationResult result = formControls.get(i).showAnimation();
				if (result!=null)
				{
					anims.add(result.getAnimator());
					if (i < startPos)
						beforeAnimate -= result.getHeight();
					animated -= result.getHeight();
				}
			}
		}

		// Uses the container height from before the animation; the listener is attached only for
		// the duration of the animation and removed in onAnimationEnd.
		final View.OnLayoutChangeListener listener = new ScrollAnchorListener(controlsContainer.getHeight(), (float) beforeAnimate / animated, scrollView);
		controlsContainer.addOnLayoutChangeListener(listener);
		set.playTogether(anims);
		set.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				animating = false;
				controlsContainer.removeOnLayoutChangeListener(listener);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }
		});
		set.start();
	}

	// 1 hides the content, any other state fades it in
	private void setContentVisible(int state)
	{
		if (state == 1)
		{
			// Alpha is set to 0 so the fade in the other branch always starts from fully
			// transparent.
			rootView.setAlpha(0);
			rootView.setVisibility(View.INVISIBLE);
		}
		else
		{
			rootView.setVisibility(View.VISIBLE);
			// Fades in over 200 ms.
			rootView.animate().alpha(1).setDuration(200);
		}
	}

	/**
	 * Returns true only when fine location is already granted; otherwise it starts the system
	 * request and returns false, and the answer arrives in onRequestPermissionsResult under the
	 * given code.
	 */
	private boolean requestLocationPermission(int code)
	{
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, code);
			return false;
		}
		return true;
	}

	/**
	 * Swaps the form for the alert panel and drops all controls. Type 4 reports a deleted
	 * configuration and keeps the change button; type 2 reports a deleted form and hides the
	 * button; other types only get the shared hiding steps.
	 */
	private void showConfigurationAlert(int type)
	{
		setContentVisible(1);
		alertConfigurationLayout.setVisibility(View.VISIBLE);
		formControls.clear();
		clearPresenterState();
		scrollView.setVisibility(View.GONE);
		// Runs after the alert layout is made visible, so the setHasOptionsMenu override also
		// keeps the menu off.
		setHasOptionsMenu(false);

		if (type == 4)
		{
			alertConfigurationNameTextView.setVisibility(View.GONE);
			alertConfigurationMessageTextView.setText(getString(R.string.configuration_deleted));
		}
		else if (type == 2)
		{
			alertConfigurationNameTextView.setVisibility(View.GONE);
			alertChangeConfigurationButton.setVisibility(View.GONE);
			alertConfigurationMessageTextView.setText(getString(R.string.form_deleted));
		}

		setContentVisible(0);
	}

	@Override
	protected void returnToHome()
	{
		// setLoading(true) makes the toolbar visible, because setLoading maps directly to
		// setToolbarVisible.
		if ( getMainActivity() != null )
		{
			getMainActivity().setCurrentTab(MainScreenActivity.HOME_TAB);
			getMainActivity().showToolbar();
			setLoading(true);
		}
	}

	/**
	 * The flag passed is true when the form was not opened from a draft.
	 */
	public void saveDraft()
	{
		Boolean isTemporary = getArguments().getString("isTemporary") == null;
		presenter.submitForm(formControls, getContext(), temporaryId, isTemporary);
	}

	@Override
	public void openVideoRecorder(final ModuleModel module)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				VideoRecorderActivity.Builder builder = new VideoRecorderActivity.Builder(getActivity(), "videoControl");
				builder.setId(module.id);
				builder.setModule(module);
				builder.setConfigId(configId);
				builder.setDefaultId(formId);
				startActivityForResult(builder.build(), 21);
				awaitingResult = true;
			}
		}, true);
	}

	@Override
	public void openSignaturePad(final ModuleModel module)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				VoiceRecorderActivity.IntentBuilder intent = new VoiceRecorderActivity.IntentBuilder(getActivity(), "control");
				intent.setConId(module.id);
				intent.setModule(module);
				intent.setDefaultFormId(formId);
				intent.setConfId(configId);
				startActivityForResult(intent.build(), 15);
				awaitingResult = true;
			}
		}, false);
	}

	@Override
	public void onFormSaved()
	{
		mainActivity.reportSceneTag();
	}

	@Override
	public void setLoading(boolean visible)
	{
		if ( getMainActivity() != null )
		{
			getMainActivity().setToolbarVisible(visible);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Screens opened without the loading overlay (signature, voice) leave the menu off on return.
		setHasOptionsMenu(true);
		// Results without extras are ignored entirely, and awaitingResult and pendingRefresh stay
		// as they were. Each branch wraps the returned value in a list and hands it to
		// deliverResult with the id the child screen returned.
		if(data!=null && data.getExtras()!=null)
		{
			if ( requestCode == 7 && resultCode == Activity.RESULT_OK )
			{
				String id = data.getExtras().getString("cid");
				String aztec = data.getExtras().getString("aztec");
				List<Object> values = new ArrayList<>(1);
				values.add(aztec);
				deliverResult(id, values);
			}
			if (requestCode == 51 && resultCode == Activity.RESULT_OK)
			{
				String id = data.getExtras().getString("conid");
				ArrayList<StoredImageModel> images = data.getExtras().getParcelableArrayList("pics");
				// A missing picture list is passed on as null rather than as an empty list.
				List<Object> values = images == null ? null : new ArrayList<>(images);
				deliverResult(id, values);
			}
			if (requestCode == 21 && resultCode == Activity.RESULT_OK)
			{
				String id = data.getExtras().getString("id");
				String videoFile = data.getExtras().getString("videoRecordedFile");
				List<Object> values = new ArrayList<>(1);
				values.add(videoFile);
				deliverResult(id, values);
			}
			if (requestCode == 15 && resultCode == Activity.RESULT_OK)
			{
				String id = data.getExtras().getString("conid");
				String recording = data.getExtras().getString("recordedFile");
				List<Object> values = new ArrayList<>(1);
				values.add(recording);
				deliverResult(id, values);
			}
			if (requestCode == 35 && resultCode == Activity.RESULT_OK)
			{
				String id = data.getExtras().getString("conid");
				StoredImageModel signature = data.getExtras().getParcelable("signature");
				List<Object> values = new ArrayList<>(1);
				values.add(signature);
				deliverResult(id, values);
			}
			if (requestCode == 71 && resultCode == Activity.RESULT_OK)
			{
				String conid = data.getExtras().getString("conid");
				String value = data.getExtras().getString("ocrValueTag");
				List<Object> values = new ArrayList<>(1);
				values.add(value);
				deliverResult(conid, values);
			}
			// The result has already reached its control, so leaving the form now ends the visit
			// that a content change interrupted.
			if ( awaitingResult && pendingRefresh )
			{
				onSubmitError();
				pendingRefresh = false;
			}
			awaitingResult = false;
			// A scanner opened from this form hands back a configuration change it received once
			// it has closed, so the form takes it as a change that arrives now.
			if (resultCode == CheckOcrDataActivity.CHANGED_CONFIGURATION_REQUEST_CODE)
			{
				ConfigurationChangedPublisher.Model model = data.getExtras().getParcelable("model");
				onConfigurationChanged(model);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTrackingEnabled(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.form_menu, menu);
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.menu_info)
			{
				item.setVisible(infoVisible);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Cached before anything else, because readArguments and later lifecycle callbacks rely on
		// it.
		mainActivity = (MainScreenActivity) getActivity();

		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_form, container, false);

		ButterKnife.bind(this, rootView);

		// Must run before the presenter is built, since the presenter and the FileSaver take
		// configId and formId from these arguments.
		readArguments();

		if (savedInstanceState == null)
		{
			presenter = new FormPresenterImpl(this, this, ConfigurationDatabase.getInstance(getActivity()), new FileSaver(getActivity() , configId, formId, null), configId, TemporaryFormDatabase.getInstance(getActivity()));
			presenter.showModules(getArguments().getString("isTemporary")!=null? temporaryId : "");
		}
		else
		{
			restoreState(savedInstanceState);
		}
		// Draft values are applied only on a fresh start; after recreation the controls take their
		// values from the saved state.
		if (savedInstanceState == null)
			applyReturnedValues();

		getMainActivity().setButtonsEnabled(true, true);
		getMainActivity().setToolbarTitle(moduleName);
		getMainActivity().setCurrentFragmentTag("FormFragemnt");

		// Before Android 6 permissions are granted at install time, so the location request starts
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if ( ensureLocationPermission() )
			{
				requestLocation();
			}
		}
		else
		{
			requestLocation();
		}

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Drops any deferred event so nothing is replayed after destruction, and clears the stored
		// draft id.
		resetPendingState();
		TemporaryFormStorage.saveCurrentTempId(getContext(), null);
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		// Dismisses both dialog slots so no window is left attached to a detached fragment.
		if ( dialog != null )
			dialog.dismiss();

		if ( currentDialog != null )
			currentDialog.dismiss();

		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_info:
				if (!animating)
				{
					toggleInfoPanel();
					updateInfoIcon(item);
				}
				break;
			case R.id.menu_send:
				// The flag is true when the form was not opened from a draft, the same rule
				// saveDraft uses.
				Boolean isTemporary = getArguments().getString("isTemporary")!=null? false : true;
				presenter.submitFormWithContext(formControls, temporaryId, isTemporary, getContext());
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Stays true until applyPendingUpdate runs in onResume.
		paused = true;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch ( requestCode )
		{
			case 19:
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				{
					requestLocation();
				}
				break;
			case 23:
				// Only a refusal under code 23 matters here. BadTokenException is caught because
				// the window may no longer be able to show a dialog.
				if ( grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED )
				{
					try
					{
						showGpsDeniedDialog();
					}
					catch (android.view.WindowManager.BadTokenException e)
					{
						Crashlytics.logException(e);
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Replays deferred events first, which also clears paused and busy; authorization is then
		// checked against the current state.
		applyPendingUpdate();
		checkAuthorization();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("form", formId);
		outState.putString("config", configId);
		outState.putString("name", moduleName);
		outState.putString("temporary", temporaryId);
		// Each control writes its own entries into the same bundle, so their keys must not collide
		// with each other or with the keys above.
		for (int i = 0; i < formControls.size(); i++)
		{
			formControls.get(i).saveState(outState);
		}
	}

	@Override
	public void setSendingActive(boolean active)
	{
		getMainActivity().setLoadingVisible(active);
	}

	@Override
	protected void setInputEnabled(boolean enabled)
	{
		setSendingActive(!enabled);
	}

	/**
	 * While the alert panel is visible the menu is forced off whatever is requested; before the
	 * alert layout is available, the requested value passes through unchanged.
	 */
	@Override
	public void setHasOptionsMenu(boolean hasMenu)
	{
		if (alertConfigurationLayout!=null)
			if (alertConfigurationLayout.getVisibility() == View.VISIBLE)
				super.setHasOptionsMenu(false);
			else
				super.setHasOptionsMenu(hasMenu);
		else
			super.setHasOptionsMenu(hasMenu);
	}

	@Override
	public String getFormId(){ return this.formId; }

	@Override
	public String getFormName(){ return this.moduleName; }

	/**
	 * Used to leave the form: clears the controls and pops the back stack. IllegalStateException
	 * from the fragment manager is logged rather than thrown.
	 */
	@Override
	public void onSubmitError()
	{
		formControls.clear();
		clearPresenterState();
		controlsContainer.removeAllViews();
		try
		{
			getMainActivity().getSupportFragmentManager().popBackStack();

		}
		catch (IllegalStateException e)
		{
			Log.e("FormFragemnt", e.getMessage());
		}
	}


	/**
	 * Shows the reauthentication panel for the presenter's current configuration, then asks the
	 * activity to authorize the given configuration with its user info; it does nothing without
	 * user info.
	 */
	public void applyConfiguration(ConfigurationModel configuration)
	{
		if (configuration!=null && configuration.userInfo!=null)
		{
			showReauthentication(presenter.getCurrentConfiguration());
			((MainScreenActivity) getActivity()).authorize(configuration, configuration.userInfo);
		}
	}

	/**
	 * configState 1 means the panel is asking for reauthentication; any other value sends the user
	 * to the configurations tab.
	 */
	public void changeConfiguration(){
		if(this.configState == 1)
			applyConfiguration(presenter.getCurrentConfiguration());
		else
			this.mainActivity.openConfigurationScreen(MainScreenActivity.CONFIGURATIONS_TAB);
	}

	@Override
	public void openDocumentScanner(final ModuleModel module)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				SignatureViewerActivity.IntentBuilder builder = new SignatureViewerActivity.IntentBuilder(getActivity(), "control");
				builder.setModule(module);
				builder.setFormId(formId);
				builder.setConfId(configId);
				startActivityForResult(builder.build(), 35);
				awaitingResult = true;
			}
		}, false);
	}

	/**
	 * Rebuilds the presenter from saved ids rather than from the arguments. Restoring per-control
	 * state assumes formControls has been filled again by then, in the order it had when saved.
	 */
	private void restoreState(Bundle savedInstanceState)
	{
		formId = savedInstanceState.getString("form");
		configId = savedInstanceState.getString("config");
		moduleName = savedInstanceState.getString("name");
		temporaryId = savedInstanceState.getString("temporary");
		presenter = new FormPresenterImpl(this, this, ConfigurationDatabase.getInstance(getActivity()), new FileSaver(getActivity(), configId, formId, null), configId, TemporaryFormDatabase.getInstance(getActivity()));
		presenter.showModules(getArguments().getString("isTemporary")!=null? temporaryId : "");
		for (int i = 0; i < formControls.size(); i++)
		{
			formControls.get(i).restoreState(savedInstanceState);
		}
	}

	@Override
	public void openPhotoViewer(final ModuleModel module, final ArrayList<StoredImageModel> storedData)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				// Shares request code 51 with showImages; both return "conid" and "pics". The
				// configuration's sharingDisabled flag is passed to the screen.
				DocumentDetectorActivity.DocumentDetectorIntentBuilder builder = new DocumentDetectorActivity.DocumentDetectorIntentBuilder(getActivity(), 100)
						.setModule(module)
						.setConfigId(configId)
						.setMaxPictures(module.maxLength)
						.setMinPictures(module.minLength)
						.setEnabledFlag(true)
						.setDefaultFormId(formId)
						.setBundleSharing(presenter.getCurrentConfiguration().sharingDisabled);
				if ( storedData != null )
					builder.setImages(storedData);
				startActivityForResult(builder.buildIntent(), 51);
				awaitingResult = true;
			}
		}, true);

	}

	/**
	 * Builds a fresh control list from the given modules and adds one view per control to the
	 * container, which callers empty first. Ends by rebuilding the options menu so the info item
	 * reflects infoVisible.
	 */
	@Override
	public void showModules(ArrayList<ModuleModel> modules)
	{
		if ( getActivity() == null )
		{
			return;
		}
		formControls = new ArrayList<>(modules.size());
		// Controls get a storage path built from configId and formId.
		ViewTypeCreator creator = new ViewTypeCreator(this, new FileSaver(getContext(), null, null, null).buildPath(new String[]{configId, formId}));
		for (int pos = 0; pos < modules.size(); pos++)
		{
			FormFieldType control = creator.createManager(modules.get(pos));
			infoVisible = infoVisible || control.isValid();
			formControls.add(control);
			controlsContainer.addView(control.createView(controlsContainer.getContext()));
		}
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Replaces the controls with the blocked alert; configState 0 makes the button open the
	 * configurations screen, and the reason row is shown only when a non-empty reason is stored.
	 */
	public void showConfigurationBlocked(ConfigurationModel configuration)
	{
		if (configuration != null)
		{
			configState = 0;
			alertConfigurationLayout.setVisibility(View.VISIBLE);
			controlsContainer.setVisibility(View.GONE);

			if (getBlockedReason(configuration.id) != null && !getBlockedReason(configuration.id).equals(""))
			{
				alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
				alertConfigurationBlockedReason.setText(getBlockedReason(configuration.id));
			}
			else
			{
				alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
			}

			alertConfigurationNameTextView.setText(configuration.name);
			alertConfigurationMessageTextView.setText(R.string.configuration_blocked);
			alertConfigurationButtonText.setText(R.string.change_configuration_button_text);
		}
	}

	/**
	 * Handles a configuration event. For this configuration, type 2 means its content changed and
	 * any other type goes to the alert panel. Events for other configurations only produce a
	 * message.
	 */
	public void onConfigurationChanged(ConfigurationChangedPublisher.Model model)
	{
		if (model.getKey().equals(configId))
		{
			// Shown now unless paused or busy; then only the type is stored, so the replay finds
			// no message and shows the alert.
			if (model.getType() != 2)
			{
				if (!paused && !busy)
					showConfigurationAlert(model.getType());
				else
					pendingAction = model.getType();
			}
			else
			{
				// Content changed under an open child screen: leaving is postponed until
				// onActivityResult.
				if (awaitingResult)
					pendingRefresh = true;
				final String message = getString(R.string.configuration_changed);

				if (paused || busy)
				{
					pendingMessage = message;
					pendingAction = model.getType();
				}
				else
				{
					handleConfigurationChange(message, model.getType());
				}
				WaitingForAuthorization authorization = mainActivity.findAuthorization(model.getKey());
				// When the new configuration needs reauthentication, its entry goes back to
				// waiting, deep-link handling stops and the form is left, unless a child screen is
				// open, in which case pendingRefresh leaves it later.
				if (presenter.getConfiguration(configId).userInfo!=null && presenter.getConfiguration(configId).userInfo.reauthenticate)
				{
					authorization.setWaiting(true);
					mainActivity.setDeepLinkHandling(false);
					if (!awaitingResult)
						onSubmitError();
				}
			}
		}
		else
		{
			final String message = model.getValue();
			if (paused || busy)
			{
				pendingMessage = message;
				// A change for another configuration is replayed as a toast only.
				pendingAction = model.getType() == 2 ? 4 : model.getType();
			}
			else
			{
				showToast(message);
			}
		}
		setLoading(true);
	}

	/**
	 * Handles a module event. For this configuration, event 5 while paused is deferred with
	 * finish-on-save on; while busy it sets finish-on-save and cancels the running requests;
	 * otherwise, as with any other event, it marks reauthentication if required and leaves the
	 * form. Events for other configurations only produce a message.
	 */
	public void onModuleEvent(String message, int event, String configuration)
	{
		if (configId.equals(configuration))
		{
			if (event == 5)
			{
				if (paused)
				{
					pendingAction = event;
					presenter.setFinishOnSave(true);
				}
				else if (busy)
				{
					presenter.setFinishOnSave(true);
					cancelAllRequests();
				}
				else
				{
					reauthenticateIfRequired(configuration);
					onSubmitError();
				}
			}
			else
			{
				reauthenticateIfRequired(configuration);
				onSubmitError();
			}
		}
		else
		{
			if (paused || busy)
			{
				pendingMessage = message;
				pendingAction = event;
			}
			else
			{
				showToast(message);
			}
		}
	}

	public void reloadForm()
	{
		cancelAllRequests();
		clearPresenterState();
	}

	/**
	 * Hands a child activity's result to the control whose id equals the returned id, or else to
	 * the first control whose id is a prefix of it. With controls "1" and "12", a result for "12"
	 * goes to "12". The id must not be null, and an id with no matching control is dropped.
	 */
	private void deliverResult(String id, List<Object> image)
	{
		FormFieldType target = null;
		for (int i = 0; i < formControls.size(); i++)
		{
			FormFieldType control = formControls.get(i);
			// An exact match ends the search at once, replacing any earlier prefix match.
			if (id.equals(control.getId()))
			{
				target = control;
				break;
			}
			if (target == null && id.startsWith(control.getId()))
				target = control;
		}
		if (target != null)
			target.setValues(image);
	}

	/**
	 * Called after toggleInfoPanel has flipped expanded, so the icon shows the new state: outlined
	 * when collapsed, filled when expanded.
	 */
	private void updateInfoIcon(MenuItem item)
	{
		if (isActive())
		{
			if (!expanded)
				item.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_info_outline_white_24dp));
			else
				item.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_info_white_24dp));
		}
	}

	/**
	 * For a configuration that is not blocked, shows the reauthentication prompt and sets
	 * configState 1; for a blocked one, shows the blocked message with configState 0 and the
	 * stored reason when it is non-empty.
	 */
	@Override
	public void showReauthentication(ConfigurationModel configurationModel)
	{
		if (configurationModel != null)
		{
			if (!configurationModel.isBlocked)
			{
				configState = 1;
				alertConfigurationLayout.setVisibility(View.VISIBLE);
				controlsContainer.setVisibility(View.GONE);
				alertConfigurationNameTextView.setText(configurationModel.name);
				alertConfigurationMessageTextView.setText(R.string.alert_configuration_information);
				alertConfigurationButtonText.setText(R.string.alert_configuration_button_text);
				alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
			}
			else
			{
				configState = 0;
				alertConfigurationLayout.setVisibility(View.VISIBLE);
				alertConfigurationNameTextView.setText(configurationModel.name);
				alertConfigurationMessageTextView.setText(R.string.configuration_blocked);
				alertConfigurationButtonText.setText(R.string.change_configuration_button_text);
				if (getBlockedReason(configurationModel.id) != null && !getBlockedReason(configurationModel.id).equals(""))
				{
					alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
					alertConfigurationBlockedReason.setText(getBlockedReason(configurationModel.id));
				}
				else
				{
					alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Arguments for a new form; without "isTemporary", readArguments creates a fresh draft id.
	 */
	public static Bundle buildArguments(String module, String formId, String configID){
		Bundle bundle = new Bundle();
		bundle.putString("module", module);
		bundle.putString("formId", formId);
		bundle.putString("configID", configID);
		return bundle;
	}

	/**
	 * The draft id goes under "isTemporary" and the values under "values", in control order. The
	 * values list must be an ArrayList at runtime for the cast to succeed.
	 */
	public static Bundle buildTemporaryArguments(String module, String formId, String configID, String temporaryId, List<OutputValueModel> values){
		Bundle bundle = new Bundle();
		bundle.putString("module", module);
		bundle.putString("formId", formId);
		bundle.putString("configID", configID);
		bundle.putString("isTemporary", temporaryId);
		bundle.putParcelableArrayList("values", (ArrayList<? extends Parcelable>) values);
		return bundle;
	}

	@Override
	public void showProgress(boolean visible)
	{
		// Drives deferral: while busy, configuration and module events are stored instead of
		// applied.
		busy = visible;
	}

	@Override
	public void showImages(final ModuleModel module, final ArrayList<StoredImageModel> storedData)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				ImageInterceptorActivity.IntentBuilder builder = new ImageInterceptorActivity.IntentBuilder(getActivity(), 100)
						.setModule(module)
						.setConfigId(configId)
						.setMaxPictures(module.maxLength)
						.setMinPictures(module.minLength)
						.setDefaultFormId(formId)
						.setBundleSharing(presenter.getCurrentConfiguration().sharingDisabled);
				if ( storedData != null )
					builder.setImages(storedData);
				startActivityForResult(builder.buildIntent(), 51);
				awaitingResult = true;
			}
		}, true);

	}

	@Override
	public void openModuleDetails(final ModuleModel module, final String value)
	{
		((MainScreenActivity)getActivity()).dismissPopups();
		if ( value == null )
		{
			runWithLoading(new Runnable()
			{
				@Override
				public void run()
				{
					getMainActivity().showBottomBar();

					OcrDetectorActivity.IntentBuilder intentBuilder = new OcrDetectorActivity.IntentBuilder(getActivity());
					intentBuilder.setModuleModel(module);
					intentBuilder.setConfigurationId(configId);
					intentBuilder.setMaxValue(module.maxLength);
					intentBuilder.setMinValue(module.minLength);
					intentBuilder.setDefaultFormId(formId);
					intentBuilder.setFirstOpen(true);

					Intent intent = intentBuilder.build();
					startActivityForResult(intent, 71);
					awaitingResult = true;
				}
			}, true);
		}
		else
		{
			getMainActivity().showBottomBar();

			CheckOcrDataActivity.IntentBuilder intentBuilder = new CheckOcrDataActivity.IntentBuilder(getActivity());
			intentBuilder.setModule(module);
			intentBuilder.setJson(value);
			intentBuilder.setModuleModel(module);
			intentBuilder.setConfigurationId(configId);
			intentBuilder.setMaxLength(module.maxLength);
			intentBuilder.setMinLength(module.minLength);
			intentBuilder.setDefaultFormId(formId);

			Intent intent = intentBuilder.build();
			startActivityForResult(intent, 71);
			getActivity().overridePendingTransition(R.anim.fade_in , R.anim.fade_out );
			awaitingResult = true;
		}
	}

	@Override
	public void onModuleSelected(final String moduleId)
	{
		runWithLoading(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().showBottomBar();

				AztecDecoderActivity.IntentBuilder scan = new AztecDecoderActivity.IntentBuilder(getActivity(), 11);
				scan.setCid(moduleId);
				Intent intent = scan.build();
				startActivityForResult(intent, 7);
				awaitingResult = true;
			}
		}, true);

	}

	@Override
	public void showDatePicker(DatePickerDialog.OnDateSetListener listener, PickedDateModel pickedDateModel)
	{
		if ( isActive() && wasResumed() )
		{
			int year, month, day;

			if ( pickedDateModel != null )
			{
				year = pickedDateModel.getYear();
				month = pickedDateModel.getMonth();
				day = pickedDateModel.getDay();
			}
			else
			{
				// Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
			currentDialog = new DatePickerDialog(getContext(), listener, year, month, day);
			attachDialogListeners(currentDialog);
			currentDialog.show();
		}
	}

	@Override
	public void showTimePicker(TimePickerDialog.OnTimeSetListener listener, PickedDateModel pickedDateModel)
	{
		if ( isActive() && wasResumed() )
		{
			int hour, minute;

			if ( pickedDateModel != null )
			{
				hour = pickedDateModel.getHour();
				minute = pickedDateModel.getMinute();
			}
			else
			{
				Calendar calendar = Calendar.getInstance();
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}

			// The true argument selects the 24-hour clock; the empty title stops the dialog from
			// showing a title.
			currentDialog = new TimePickerDialog(getContext(), listener, hour, minute, true);
			currentDialog.setTitle("");
			attachDialogListeners(currentDialog);
			currentDialog.show();
		}
	}

	@Override
	public void showDateTimePicker(OnDateTimeSetListener onDateTimeSetListener, PickedDateModel pickedDateModel)
	{
		if ( isActive() && wasResumed() )
		{
			int year, month, day, hour, minute;

			if ( pickedDateModel != null )
			{
				year = pickedDateModel.getYear();
				month = pickedDateModel.getMonth();
				day = pickedDateModel.getDay();
				hour = pickedDateModel.getHour();
				minute = pickedDateModel.getMinute();
			}
			else
			{
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}

			// Uses the inherited dialog field, so onDetach dismisses it.
			dialog = new DateTimePickerMaterialDialog.DateTimePickerBuilder(getContext())
					.setInitialValueOfDatePicker(year, month, day)
					.setInitialValueOfTimePicker(hour, minute)
					.setCallbackListener(onDateTimeSetListener)
					.build();
			attachDialogListeners(dialog);
			dialog.show();
		}
	}

	/**
	 * Reports failure through the callback when the permission is missing, when there is no
	 * location service, or when GPS is off; a missing context returns without calling it. When the
	 * permission is missing, the request runs under code 23, so a refusal shows the denied dialog.
	 */
	@Override
	public void requestLocation(final FormCallbacks.LocationCallback locationCallback)
	{
		if ( getContext() == null)
		{
			return;
		}
		if ( !ensureGpsPermission() )
		{
			locationCallback.onError();
			return;
		}
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		if ( locationManager == null )
		{
			locationCallback.onError();
			return;
		}
		boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled)
		{
			locationCallback.onError();
			// The callback learns of the failure before the dialog is offered, so the control does
			// not wait for the user.
			showGpsDisabledDialog();
		}
		else
		{
			new LocationHelper(getContext(), new LocationHelper.LocationCallback()
			{
				@Override
				public void onLocation(Location location)
				{
					locationCallback.onLocationReceived(location);
				}

				@Override
				public void onError(Throwable error)
				{
					showError(error.getMessage());
					locationCallback.onError();
				}
			}).start();
		}
	}

	@Override
	public void showRequiredFields(final List<String> requiredFields)
	{
		if ( isActive() && wasResumed() )
		{
			View mSelectItemListView = LayoutInflater.from(getContext()).inflate(R.layout.form_required_listview, null);
			ListView listView = mSelectItemListView.findViewById(R.id.listView);
			listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.form_required_listitem, R.id.text, requiredFields)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					if ( convertView == null )
					{
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.form_required_listitem, parent, false);
					}
					// Every row except the last gets bottom padding; with three fields, rows 0 and
					// 1 get small_margin and row 2 gets none.
					convertView.setPadding(0, 0, 0, position != requiredFields.size() - 1 ? (int) getContext().getResources().getDimension(R.dimen.small_margin) : 0);
					ListItemHolder holder = new ListItemHolder();
					holder.label = convertView.findViewById(R.id.text);
					holder.label.setText(requiredFields.get(position));
					return convertView;
				}

				@Override
				public boolean isEnabled(int position)
				{
					return true;
				}
			});
			dialog = new MaterialDialog.Builder(getContext())
					.title(R.string.required_not_set_dialog_title)
					.theme(Theme.LIGHT)
					.customView(mSelectItemListView, false)
					.negativeText(getResources().getString(R.string.dialog_positive))
					.build();
			attachDialogListeners(dialog);
			dialog.show();
		}
	}

	/**
	 * Every dialog shown through here pauses event handling while visible, and closing it replays
	 * whatever arrived meanwhile, clearing paused again.
	 */
	private void attachDialogListeners(Dialog dialog)
	{
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				applyPendingUpdate();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				paused = true;
			}
		});
	}

	/**
	 * All launches go through the activity's animated runner with a black color; the button flag
	 * is passed through unchanged.
	 */
	private void runWithLoading(Runnable r, boolean useButton){
		getMainActivity().runAnimated(r, R.color.permanentBlack, useButton, 2);
	}

	private class ListItemHolder
	{
		private TextView label;
	}

	public boolean isBackBlocked() { return false; }

	@Override
	public String getScreenName() { return "Form Screen"; }
}
