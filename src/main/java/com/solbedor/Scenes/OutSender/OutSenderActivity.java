/*
 * Receives share intents (text, one image, one video or several images) and a custom notification
 * action, then forwards the content to another screen. onCreate runs initConfig and then
 * handleIntent. On API 23+ handleIntent stops if read-storage permission is missing and is run
 * again from onRequestPermissionsResult under request code 17. Media is loaded asynchronously
 * through MediaUriUtils while a progress dialog is shown. The first stored configuration whose
 * numeric id is in 0..100 is then picked, along with a module of the matching type from its first
 * form, to launch CustomizerActivity or VideoPlayerActivity.
 */
package com.solbedor.Scenes.OutSender;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;
import com.solbedor.Messaging.PushMessage;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.Customizer.CustomizerActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.Scenes.VideoRecorder.Player.VideoPlayerActivity;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.BaseActivity;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.MediaUriUtils;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;
import java.util.List;

public class OutSenderActivity extends BaseActivity {

    /**
     * Set only by showDialog and closed by dismissDialog; it stays null if the dialog was never
     * shown.
     */
    private MaterialDialog dialog;

    /**
     * Hands the link to whatever handles ACTION_VIEW, then finishes so this activity does not
     * remain behind it.
     */
    private void openUri(String link){

        Intent i = new Intent (Intent.ACTION_VIEW);
        i.setData (Uri.parse (link));
        this.startActivity (i);
        this.finish ();
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already granted. Otherwise it fires the system
     * request with code 17 and returns false, so the caller must stop and wait for
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    private boolean hasStoragePermission() {
        boolean permission = true;
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permission = false;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 17);
        }

        return permission;
    }

    /**
     * Fills AppInfo.userAgentOverride from the stored user id only while it is still null, so a
     * value that is already set is kept.
     */
    private void initConfig() {

        if (AppInfo.userAgentOverride == null) {
            AppInfo.userAgentOverride = MappedValuesDatabase.getInstance(this).getUserId();
        }

    }

    /**
     * Returns the first stored configuration whose id parses to an integer from 0 to 100
     * inclusive. For example, ids "abc", "150", "7" yield the "7" entry. Ids that are not integers
     * are logged to Crashlytics and skipped. The result is null if no entry qualifies or the list
     * is empty.
     */
    private ConfigurationModel findValidConfiguration() {
        ArrayList<ConfigurationModel> existingConfigList = ConfigurationDatabase.getInstance(OutSenderActivity.this).getConfigurations();

        ConfigurationModel validConfig = null;

        for (ConfigurationModel config : existingConfigList) {
            // Once a match is found, later entries are not parsed, so the first match wins.
            if (validConfig == null) {
                try {
                    int id = Integer.parseInt(config.id);
                    if (id >= 0 && id <= 100) {
                        validConfig = config;
                    }
                } catch (NumberFormatException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }

        return validConfig;
    }

    private void handleIntent() {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // text/plain must match exactly, while image/ and video/ are prefix checks, so any subtype
        // such as image/png qualifies.
        if ("android.intent.action.SEND".equals(action) && type != null) {

            // Returning here leaves the activity open with nothing loaded until the permission
            // result re-runs this method.
            if (Build.VERSION.SDK_INT >= 23 && !this.hasStoragePermission()) {
                return;
            }

            if ("text/plain".equals(type)) {
                this.handleTextIntent(intent);
            } else if (type.startsWith("image/")) {
                this.handleImageIntent(intent);
            } else if (type.startsWith("video/")) {
                this.handleVideoIntent(intent);
            }
        } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {

            if (Build.VERSION.SDK_INT >= 23 && !this.hasStoragePermission()) {
                return;
            }

            // Only image batches are handled; any other type shows out_sender_mixed and finishes.
            if (type.startsWith("image/")) {
                this.handleMultipleImages(intent);
            } else {
                Toast.makeText(this, com.solbedor.R.string.out_sender_mixed, Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } else if ("SnpNotificationHandler".equals(action)) {
            this.handleNotification();
        } else {
            this.finish();
        }

    }

    /**
     * Wraps the extras in a PushMessage and routes by its type. UserBlocked and SendToDevice go
     * through finishToRoot, ApplicationUpdate opens the message link, and any other type restarts
     * at the splash screen. Missing extras just finish.
     */
    private void handleNotification(){
        Bundle extras = this.getIntent().getExtras();

        if (extras == null){
            this.finish ();
            return;
        }

        PushMessage wrapper = new PushMessage (extras);

        switch (wrapper.getType()){
            case "UserBlocked":
                this.finishToRoot ();
                break;
            case "ApplicationUpdate":
                this.openUri (wrapper.getLink ());
                break;
            case "SendToDevice":
                this.finishToRoot ();
                break;
            default:
                this.goToSplash ();
        }


    }

    /**
     * Uses the same guard as showDialog, so dismiss is never called on a finishing or non-resumed
     * activity.
     */
    private void dismissDialog(){
        if (this.dialog != null && !this.isFinishing () && this.isActivityResumed ()){
            this.dialog.dismiss ();
        }
    }

    /**
     * CLEAR_TASK with CLEAR_TOP wipes the current task, and NO_HISTORY keeps the splash screen off
     * the back stack once it is left.
     */
    private void goToSplash(){
        Intent intent = new Intent(OutSenderActivity.this, SplashScreenActivity.class);
        intent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        OutSenderActivity.this.startActivity(intent);
        OutSenderActivity.this.finish();
    }

    /**
     * Creates a new dialog on each call, replacing the field. Nothing is shown if the activity is
     * finishing or not resumed.
     */
    private void showDialog(){
        if(!this.isFinishing() && this.isActivityResumed()) {
            this.dialog = MediaUriUtils.createProgressDialog(this);
            this.dialog.show();
        }
    }

    /**
     * When this activity is the task root there is nothing to go back to, so the splash screen is
     * opened; otherwise a back press returns to the previous screen.
     */
    private void finishToRoot(){

        if (this.isTaskRoot ()){
            this.goToSplash ();
        }else{
            this.onBackPressed ();
        }

    }

    /**
     * Resolves the shared video URI to a local path in the background, then passes the path and
     * the original URI to handleContentUri. A missing stream extra does nothing.
     */
    private void handleVideoIntent(final Intent intent) {
        final Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
        if (uri != null) {
            MediaUriUtils.resolveVideoPathAsync(getContentResolver(),
                    new FileSaver(this, "0", "0", "0"),
                    new MediaUriUtils.LoadCallback<String>() {
                        @Override
                        public void onLoadStart() {
                            showDialog();
                        }

                        @Override
                        public void onLoadResult(String path) {
                            dismissDialog();
                            handleContentUri(path, uri);
                        }
                    }, uri);

        }

    }

    /**
     * Loads the shared image into StoredImageModel entries. The customizer starts only if
     * hasValidImages finds a non-null entry; otherwise content_uri_invalid is shown and the
     * activity finishes.
     */
    void handleImageIntent(final Intent intent) {
        final Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
        if (uri != null) {
            MediaUriUtils.loadImageModels(getContentResolver(), new ImageStorage(this, null, null), new MediaUriUtils.LoadCallback<List<StoredImageModel>>() {
                @Override
                public void onLoadStart() {
                    showDialog();
                }

                @Override
                public void onLoadResult(List<StoredImageModel> result) {
                    dismissDialog();
                    if (hasValidImages(result)){
                        startImageCustomizer(new ArrayList<>(result));
                    } else {
                        Toast.makeText(OutSenderActivity.this, R.string.content_uri_invalid, Toast.LENGTH_SHORT).show();
                        OutSenderActivity.this.finish();
                    }
                }


            }, uri);
        }
    }

    /**
     * Copies the shared URI list into an array for loadImageModels; a missing list does nothing.
     */
    void handleMultipleImages(final Intent intent) {
        ArrayList<Uri> imagesList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
        if (imagesList != null) {
            Uri[] paths = new Uri[imagesList.size()];
            for (int i = 0; i < imagesList.size(); i++) {
                paths[i] = imagesList.get(i);
            }
            MediaUriUtils.loadImageModels(this.getContentResolver(), new ImageStorage(this, null, null), new MediaUriUtils.LoadCallback<List<StoredImageModel>>() {
                @Override
                public void onLoadStart() {
                    showDialog();
                }

                @Override
                public void onLoadResult(List<StoredImageModel> result) {
                    dismissDialog();
                    startImageCustomizer(new ArrayList<>(result));
                }
            }, paths);
        }
    }

    void handleTextIntent(Intent intent) {

        intent.getStringExtra("android.intent.extra.TEXT");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solbedor.R.layout.activity_out_sender);

        // initConfig runs before handleIntent, so the override is set before the intent is
        // dispatched.
        this.initConfig();

        this.handleIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 17 is the code sent by hasStoragePermission. On grant, the whole dispatch runs again on
        // the same intent. A denial or an empty result array shows a toast and finishes.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                this.handleIntent();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }

    }

    /**
     * Looks up the configuration once the images are loaded and uses its first form model as the
     * default form; without a configuration it shows out_sender_lack_config and finishes.
     */
    private void startImageCustomizer(ArrayList<StoredImageModel> storedImageModels){
        ConfigurationModel config = this.findValidConfiguration();
        this.dismissDialog();
        if (config != null) {
            this.startImageActivity(storedImageModels, config.id, config.formModels.get(0));
        } else {
            Toast.makeText(OutSenderActivity.this, com.solbedor.R.string.out_sender_lack_config, Toast.LENGTH_SHORT).show();
            OutSenderActivity.this.finish();
        }
    }

    /**
     * Queries the URI with the player's projection and returns the _id of the first row. It
     * returns 0 when there is no row, or when a null cursor or a missing _id column raises an
     * exception, which is logged. The cursor is closed on each of these paths.
     */
    public long getVideoId(Uri videoUri) {
        Cursor cursor = this.getContentResolver().query(videoUri, VideoPlayerActivity.PROJECTION_COLUMNS, null, null, null);

        try {

            if (cursor.moveToFirst()) {
                int idColumn = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                cursor.close();
                return idColumn;
            }
            cursor.close();
        } catch (NullPointerException|IllegalArgumentException e) {
            RuntimeException exception = new RuntimeException("Error while getting FileID from uri: " + videoUri, e);
            Crashlytics.logException(exception);
            e.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        return 0L;
    }

    /**
     * Returns true at the first non-null entry; a null, empty or all-null list gives false.
     */
    private boolean hasValidImages(final List<StoredImageModel> result){
        if (result != null && result.size () > 0){
            for (StoredImageModel item : result){
                if (item != null){
                    return true;
                }
            }
        }

        return false;
    }

    private void showToast (int res){
        Toast.makeText (this, this.getResources ().getString (res), Toast.LENGTH_LONG).show ();
    }

    /**
     * Uses the form's first "photo" module to fill the customizer intent with the content,
     * configuration, form and module details. Without such a module it shows
     * out_sender_not_supported. It finishes in both cases.
     */
    private void startImageActivity(ArrayList<StoredImageModel> relatedContent, String configId, FormModel formId) {
        ModuleModel moduleModel = findModuleByType(formId, "photo");
        if (moduleModel != null) {
            CustomizerActivity.IntentBuilder builder = new CustomizerActivity.IntentBuilder(this, 2, relatedContent, 0);
            builder.setDefaultFormId(formId.id);
            builder.setConfigId(configId);
            builder.setModuleId(moduleModel.id);
            builder.setModuleLabel(moduleModel.label);
            builder.setModuleType(moduleModel.type);
            Intent intent = builder.build();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } else {
            Toast.makeText(this, com.solbedor.R.string.out_sender_not_supported, Toast.LENGTH_SHORT).show();
        }

        this.finish();
    }

    /**
     * Does the same for video with the first form's "video" module. A preview path that does not
     * contain "solbedor" is marked as coming from storage and carries the id from getVideoId.
     */
    private void startVideoPlayer(String preview, long videoId, ConfigurationModel config) {
        FormModel form = config.formModels.get(0);
        ModuleModel module = findModuleByType(form, "video");

        if (module != null) {
            VideoPlayerActivity.IntentBuilder builder = new VideoPlayerActivity.IntentBuilder(this, 2);
            builder.setMediaPreview(preview);
            builder.setConfigId(config.id);
            builder.setDefaultFormId(form.id);
            builder.setModule(module);
            if (!preview.contains("solbedor")) {
                builder.setFromStorage(true);
                builder.setVideoId(videoId);
            }
            Intent videoPlayerIntent = builder.build();
            videoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(videoPlayerIntent);
        } else {
            Toast.makeText(this, R.string.out_sender_not_supported, Toast.LENGTH_SHORT).show();
        }

        this.finish();
    }
    private void handleContentUri(final String preview, final Uri uri) {

        if (preview == null) {
            showToast (R.string.content_uri_invalid);
            this.finish();
        } else {

            ConfigurationModel config = findValidConfiguration();

            if (config != null) {
                startVideoPlayer(preview.replace("file://", ""), getVideoId(uri), config);
            } else {
                Toast.makeText(OutSenderActivity.this, R.string.out_sender_lack_config, Toast.LENGTH_SHORT).show();
                OutSenderActivity.this.finish();
            }
        }

    }

    /**
     * Lowercases each module type and tests whether it starts with what, so what must be
     * lowercase. For example, type "Photo_Gallery" matches "photo". Returns the first match, or
     * null.
     */
    private ModuleModel findModuleByType(FormModel module, final String what){

        for (ModuleModel item : module.modules) {
            if (item.type.toLowerCase().startsWith(what)) {
                return item;
            }
        }

        return null;
    }
}
