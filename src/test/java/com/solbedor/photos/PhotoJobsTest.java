/*
 * Drives the app's picture screens through Robolectric: the clipboard camera
 * (ImageInterceptorActivity), the customizer with its crop step, the document camera and the
 * gallery. The helpers build each screen's intent, open it once the camera cover is hidden,
 * capture by clicking until the thumbnail strip grows by one, and pick a size in the quality
 * dialog. Tests read outcomes from the strip adapter's live image list, from the finishing
 * activity's result intent, or from the bundles the backend server recorded. Every step waits on a
 * visible effect of the one before it, so the order of clicks and waits matters.
 */
package com.solbedor.photos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.solbedor.AppTest;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.Crop.CropActivity;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.DocumentDetector.Utils.ContourDrawingView;
import com.solbedor.Scenes.Gallery.GalleryActivity;
import com.solbedor.Scenes.Gallery.LockableViewPager;
import com.solbedor.Scenes.ImageInterceptor.Customizer.CustomizerActivity;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Scenes.ImageInterceptor.ImageSize;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ImageListAdapter;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Settings.ScalingPreferences;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos and documents: the camera clipboard, the customizer with crop, the document camera and the gallery. */
public class PhotoJobsTest extends AppTest {

    @Before
    public void permissions() {
        // Granted before each test so camera, location and gallery reads pass their checks; the
        // permission-rule test denies the camera again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Only id, type and label vary; the other constructor arguments are fixed, so tests set fields
     * such as imageSize on the returned model.
     */
    private static ModuleModel module(String id, String type, String label) {
        return new ModuleModel(id, type, label, null, null, null, 0, 0, true, null, null);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the wait.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Returns only once the camera-initializing cover is GONE, so no capture click lands
        // before the camera is ready; the document camera uses the same cover id.
        waitUntil(() -> activity.findViewById(R.id.image_interceptor_camera_initializing_hiding_view).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Tests pass type 100 when the screen is opened for a form and 2 for the menu's clipboard; min
     * is the minimum picture count, and the tests pass -1 when they set no minimum.
     */
    private ImageInterceptorActivity clipboard(int type, ModuleModel module, int min, ArrayList<StoredImageModel> images) {
        ImageInterceptorActivity.IntentBuilder builder = new ImageInterceptorActivity.IntentBuilder(app, type).setModule(module)
                .setConfigId("0").setDefaultFormId("f01").setMinPictures(min);
        // With null the builder gets no images and the strip starts empty.
        if (images != null) builder.setImages(images);
        return open(ImageInterceptorActivity.class, builder.buildIntent());
    }

    private static ImageListAdapter strip(Activity activity) {
        // The adapter's getImages() is the live list, so a reference taken once keeps reflecting
        // later captures, moves and swipes.
        return (ImageListAdapter) ((RecyclerView) activity.findViewById(R.id.image_interceptor_images_recycler_view)).getAdapter();
    }

    private static void capture(Activity clipboard) {
        // The count is read before the click so the wait can recognise exactly one new picture.
        int count = strip(clipboard).getImages().size();
        clipboard.findViewById(R.id.capture_button).performClick();
        // Also waits for the capture button to be enabled again, so a following capture is not
        // clicked while it is still disabled.
        waitUntil(() -> strip(clipboard).getImages().size() == count + 1 && clipboard.findViewById(R.id.capture_button).isEnabled());
    }

    /** Waits for the quality dialog's sizes and picks one. */
    private static Dialog chooseSize(int id) {
        // The picker content turns visible only once the dialog shows its sizes; clicking earlier
        // could miss the size views.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pickerContent).getVisibility() == View.VISIBLE);
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(id).performClick();
        // The dialog is returned so a caller can read its size labels.
        return quality;
    }

    private File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the requested size, written as a quality-90 JPEG, so its
            // dimensions can be checked after import (400 by 300 gives width 400).
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Intent nextForResult(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // get rather than peek consumes the recorded start, so the next call waits for a newer
        // one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static boolean shows(Activity activity, String text) {
        return visibleTexts(activity).contains(text);
    }

    /**
     * A resolvable fake activity whose class name equals its label; the share test compares the
     * started component's class name with that label.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = name;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = name;
        return info;
    }

    /** Sends pictures from the menu's clipboard (type 2) and returns the bundle the server made of them. */
    private BackendServer.Bundle sendPictures(ModuleModel module, int count) {
        // The count before sending is the index the new bundle gets, read back at the end.
        int bundles = server.bundles().size();
        ImageInterceptorActivity clipboard = clipboard(2, module, -1, null);
        for (int i = 0; i < count; i++) capture(clipboard);
        clipboard.findViewById(R.id.accept_button).performClick();
        // Only a module without a preset imageSize is expected to ask for a size; small is chosen
        // then.
        if (module.imageSize == null) chooseSize(R.id.smallImages);
        waitUntil(() -> server.bundles().size() > bundles && dialogShows(clipboard.getString(R.string.sending_success)));
        // The success dialog has to be dismissed before the main screen is started.
        ShadowDialog.getLatestDialog().dismiss();
        // A condition that is already true gives pending main-thread work one pass before the
        // started activity is read.
        waitUntil(() -> true);
        assertEquals(MainScreenActivity.class.getName(), shadowOf(clipboard).getNextStartedActivity().getComponent().getClassName());
        return server.bundles().get(bundles);
    }

    @Test
    public void clipboardTakesAndPicksPicturesAndReturnsTheChosenSizeToTheForm() throws Exception {
        // A form request with a minimum of three pictures.
        ImageInterceptorActivity clipboard = clipboard(100, module("m11", "Photo", "Photos"), 3, null);
        ImageView torch = clipboard.findViewById(R.id.toggle_flash_button);
        torch.performClick();
        // One tap on the torch switches its icon to the flash-on drawable.
        assertEquals(R.drawable.ic_flash_on_white_24dp, shadowOf(torch.getDrawable()).getCreatedFromResId());
        capture(clipboard);
        // Swapping cameras between the two captures makes each picture come from a different
        // camera, which the long sides below tell apart: 1600 for the first, 1920 for the second.
        clipboard.findViewById(R.id.swap_camera_button).performClick();
        capture(clipboard);
        List<StoredImageModel> images = strip(clipboard).getImages();
        assertEquals(1600, Math.max(images.get(0).getWidth(), images.get(0).getHeight()));
        assertEquals(1920, Math.max(images.get(1).getWidth(), images.get(1).getHeight()));

        // Two pictures are fewer than the minimum of three, so accepting is refused with a
        // message.
        clipboard.findViewById(R.id.accept_button).performClick();
        waitUntil(() -> shows(clipboard, "Add at least 3 pictures."));

        // Without an activity that resolves the picker intent, the gallery button would have
        // nothing to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*"), app("Pick"));
        clipboard.findViewById(R.id.gallery_button).performClick();
        Intent pick = nextForResult(clipboard);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File picked = picture("picked.jpg", 400, 300);
        // A single picked file comes back through setData rather than a clip list.
        shadowOf(clipboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> strip(clipboard).getImages().size() == 3);
        // images is the live adapter list, so the imported 400 by 300 picture shows up as its
        // third entry.
        assertEquals(400, images.get(2).getWidth());

        RecyclerView list = clipboard.findViewById(R.id.image_interceptor_images_recycler_view);
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        StoredImageModel first = images.get(0), second = images.get(1);
        // Moving item 0 to 1 swaps the first two: [second, first, picked].
        strip(clipboard).onItemMove(0, 1);
        assertEquals(second, images.get(0));
        // Swiping the holder at position 2 removes the picked picture, leaving [second, first].
        strip(clipboard).onItemSwiped(list.findViewHolderForAdapterPosition(2));
        assertEquals(List.of(second, first), images);
        waitUntil(() -> shows(clipboard, "2"));
        // A third capture reaches the minimum, so the next accept goes on to the size dialog.
        capture(clipboard);

        clipboard.findViewById(R.id.accept_button).performClick();
        Dialog quality = chooseSize(R.id.smallImages);
        // The small size label reads like "(12.34 KB)", with a dot or a comma as decimal
        // separator.
        assertTrue(((TextView) quality.findViewById(R.id.smallFilesSize)).getText().toString().matches("\\(\\d+[.,]\\d\\d KB\\)"));
        waitUntil(clipboard::isFinishing);
        Intent result = shadowOf(clipboard).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clipboard).getResultCode());
        // The result carries the module id under conid and the pictures under pics, in strip
        // order, so the moved picture comes first.
        assertEquals("m11", result.getStringExtra("conid"));
        ArrayList<StoredImageModel> pics = result.getParcelableArrayListExtra("pics");
        assertEquals(3, pics.size());
        assertEquals(second.getPath(), pics.get(0).getPath());
        for (StoredImageModel pic : pics) assertEquals(ImageSize.SMALL, pic.getSize());
    }

    @Test
    public void clipboardOfTheMenuSendsThePresetSizeAsABundle() {
        // The server is prepared before the menu clipboard sends to it.
        firstStart();
        ModuleModel photos = module("m11", "Photo", "Photos");
        // A preset size skips the dialog, so sendPictures chooses nothing.
        photos.imageSize = "Medium";
        BackendServer.Bundle bundle = sendPictures(photos, 1);
        assertEquals("0", bundle.configurationId);
        assertEquals("f01", bundle.formId);
        BackendServer.Module sent = bundle.modules.get(0);
        assertEquals("m11", sent.id);
        assertEquals(1, sent.files.size());
        // The file name gets the size prefix medium_.
        assertTrue(sent.files.get(0).name.startsWith("medium_"));
        assertEquals("image/jpeg", sent.files.get(0).contentType);
        Bitmap medium = BitmapFactory.decodeByteArray(sent.files.get(0).data, 0, sent.files.get(0).data.length);
        // The medium copy is scaled to a width of at least 640 and under 1600.
        assertTrue(medium.getWidth() >= 640 && medium.getWidth() < 1600);
    }

    @Test
    public void customizerRotatesCropsDeletesAndReturnsTheNewList() throws Exception {
        // Registering the two files under module m11 turns them into stored images to preset the
        // clipboard with.
        ImageStorage storage = new ImageStorage(app, null, "m11");
        ArrayList<StoredImageModel> images = new ArrayList<>(List.of(storage.registerFile(picture("a.jpg", 400, 300)),
                storage.registerFile(picture("b.jpg", 400, 300))));
        ImageInterceptorActivity clipboard = clipboard(100, module("m11", "Photo", "Photos"), -1, images);
        waitUntil(() -> strip(clipboard).getImages().size() == 2);
        RecyclerView thumbnails = clipboard.findViewById(R.id.image_interceptor_images_recycler_view);
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        thumbnails.layout(0, 0, 1080, 300);
        // Tapping the second thumbnail opens the customizer for a result.
        thumbnails.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_view).performClick();
        Intent open = nextForResult(clipboard);
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<CustomizerActivity> controller = Robolectric.buildActivity(CustomizerActivity.class, open).setup();
        CustomizerActivity customizer = controller.get();
        // Set so the customizer sees a calling activity when it returns its result.
        shadowOf(customizer).setCallingActivity(clipboard.getComponentName());
        // The indicator shows the tapped picture one-based (index 1 gives "2") and the count shows
        // all two.
        assertEquals("2", ((TextView) customizer.findViewById(R.id.image_indicator)).getText().toString());
        assertEquals("2", ((TextView) customizer.findViewById(R.id.number_of_images)).getText().toString());

        customizer.findViewById(R.id.rotateRight).performClick();
        // The live adapter list, reused after the rotate, crop and delete steps.
        ArrayList<StoredImageModel> list = customizerImages(customizer);
        // Rotating right turns 400 by 300 into 300 by 400; crop is enabled again once the rotation
        // is done.
        waitUntil(() -> list.get(1).getWidth() == 300 && list.get(1).getHeight() == 400 && customizer.findViewById(R.id.crop).isEnabled());

        customizer.findViewById(R.id.crop).performClick();
        Intent crop = nextForResult(customizer);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        View cropView = cropper.findViewById(R.id.crop_view);
        waitUntil(() -> cropView.getVisibility() == View.VISIBLE);
        // The crop view is drawn once onto an off-screen canvas of its own size before accept is
        // clicked.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(cropper).clickMenuItem(R.id.accept);
        waitUntil(cropper::isFinishing);
        // The crop activity's result code and intent are handed back to the customizer by hand.
        shadowOf(customizer).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        StoredImageModel cropped = list.get(1);
        // The cropped picture is a new file replacing b.jpg at the same position and marked
        // cropped-image.
        assertNotEquals("b.jpg", new File(cropped.getPath()).getName());
        assertEquals("cropped-image", cropped.getProperties().get("type"));

        // Deleting removes the current picture, the cropped one at index 1, leaving only the
        // first.
        customizer.findViewById(R.id.delete).performClick();
        assertEquals(1, list.size());
        assertEquals("1", ((TextView) customizer.findViewById(R.id.number_of_images)).getText().toString());
        // After recreation the indicator must still show one picture.
        CustomizerActivity recreated = controller.recreate().get();
        assertEquals("1", ((TextView) recreated.findViewById(R.id.image_indicator)).getText().toString());
        shadowOf(recreated).setCallingActivity(clipboard.getComponentName());
        shadowOf(recreated).clickMenuItem(R.id.accept);
        // The accepted list comes back under newData and holds only a.jpg's stored image.
        ArrayList<StoredImageModel> newData = shadowOf(recreated).getResultIntent().getParcelableArrayListExtra("newData");
        assertEquals(1, newData.size());
        assertEquals(images.get(0).getPath(), newData.get(0).getPath());
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<StoredImageModel> customizerImages(CustomizerActivity customizer) {
        // Same lookup as strip, but on the customizer's layout.
        return ((ImageListAdapter) ((RecyclerView) customizer.findViewById(R.id.image_interceptor_images_recycler_view)).getAdapter()).getImages();
    }

    @Test
    public void documentCameraCapturesASteadyDocumentAndBinarizesIt() {
        // A document module m12 opened as a form request.
        Intent intent = new DocumentDetectorActivity.DocumentDetectorIntentBuilder(app, 100).setModule(module("m12", "Document", "Documents"))
                .setConfigId("0").setDefaultFormId("f01").setEnabledFlag(true).buildIntent();
        DocumentDetectorActivity camera = open(DocumentDetectorActivity.class, intent);
        ContourDrawingView outline = camera.findViewById(R.id.image_interceptor_contour_drawing_view);
        waitUntil(() -> outline.getVisibility() == View.VISIBLE);
        // Reports the preview surface by hand at 720 by 960, which starts the detection.
        outline.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 960);
        // A picture in the strip shows the steady document was captured without a click.
        waitUntil(() -> strip(camera).getImages().size() > 0);
        camera.findViewById(R.id.modeSwitch).performClick();
        // After the mode switch the strip must have no footer and capture must be usable again.
        waitUntil(() -> strip(camera).getFooterCount() == 0 && camera.findViewById(R.id.capture_button).isEnabled());

        camera.findViewById(R.id.accept_button).performClick();
        waitUntil(camera::isFinishing);
        ArrayList<StoredImageModel> pics = shadowOf(camera).getResultIntent().getParcelableArrayListExtra("pics");
        assertFalse(pics.isEmpty());
        StoredImageModel page = pics.get(0);
        assertEquals("binarized-document", page.getProperties().get("type"));
        // The stored path is a file URI; the scheme is removed before decoding.
        Bitmap bitmap = BitmapFactory.decodeFile(ImageStorage.stripFileScheme(page.getPath()));
        // The page is portrait.
        assertTrue(bitmap.getHeight() > bitmap.getWidth());
        int black = 0;
        // Every seventh pixel in both directions is sampled.
        for (int y = 0; y < bitmap.getHeight(); y += 7) {
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                // Masking with 0xff keeps the lowest (blue) channel as the gray value; a binarized
                // page has only 0 or 255 there, and at least one 0.
                int gray = bitmap.getPixel(x, y) & 0xff;
                assertTrue(gray == 0 || gray == 255);
                if (gray == 0) black++;
            }
        }
        assertTrue(black > 0);
    }

    @Test
    public void galleryPagesZoomsAndSharesAShortLink() {
        firstStart();
        // Two pictures are sent first so the gallery has real server files to page through.
        BackendServer.Bundle bundle = sendPictures(module("m11", "Photo", "Photos"), 2);
        ArrayList<UrlModel> urls = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each URL points at the server's copy of file i of module 0 in the bundle, built as
            // JSON with the key URL and parsed by Gson.
            urls.add(new Gson().fromJson("{\"URL\":\"" + server.baseUrl() + "/files/" + bundle.id + "/0/" + i + "/"
                    + bundle.modules.get(0).files.get(i).name + "\"}", UrlModel.class));
        }
        Intent intent = new GalleryActivity.GalleryIntentBuilder(app, 0).setUrls(urls, bundle.id).build();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        LockableViewPager pager = gallery.findViewById(R.id.pager);
        // The counter reads position over total, one-based.
        assertTrue(shows(gallery, "1/2"));
        // Without smooth scrolling the page changes at once, so "2/2" shows immediately.
        pager.setCurrentItem(1, false);
        assertTrue(shows(gallery, "2/2"));

        // The second page is in place once the scroll offset equals one page width.
        waitUntil(() -> pager.getWidth() > 0 && pager.getScrollX() == pager.getWidth());
        PhotoView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll offset is the page on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) photo = pager.getChildAt(i).findViewById(R.id.imageHolder);
        }
        // An effectively final copy, needed by the lambda below.
        PhotoView shown = photo;
        waitUntil(() -> shown.getDrawable() != null);
        float x = shown.getWidth() / 2f, y = shown.getHeight() / 2f;
        View toolbar = gallery.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        long time = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single tap hides the toolbar.
        shown.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> !toolbar.isShown());

        // A second of idle time keeps the next taps from pairing with the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        time = SystemClock.uptimeMillis();
        // Down/up at 0 and 50 ms, then again at 150 and 200 ms, makes a double tap, which zooms
        // in.
        for (int[] step : new int[][]{{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            shown.dispatchTouchEvent(MotionEvent.obtain(time + step[0], time + step[0], step[1], x, y, 0));
        }
        assertTrue(shown.getScale() > 1);
        // While the photo is zoomed the pager takes no touches, so swiping cannot change pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0)));

        // A fake Messages app receives the text share.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app("Messages"));
        gallery.findViewById(R.id.share_photo).performClick();
        // Get link asks the server for a short link; Messages is then picked as the share target.
        tapInDialog("Get link");
        tapInDialog("Messages");
        waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        // The short-link code is the key whose stored URL list is exactly the second picture's
        // URL.
        String code = server.shortLinks().entrySet().stream().filter(e -> e.getValue().equals(List.of(urls.get(1).url))).findFirst().get().getKey();
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Messages", sent.getComponent().getClassName());
        // The shared text contains the base URL, /s/ and the code.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "/s/" + code));
    }

    @Test
    public void clipboardRulesDeniedCameraMaximumAndDoNotAskAgain() {
        // The camera is denied, so the clipboard asks for it on start.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new ImageInterceptorActivity.IntentBuilder(app, 100).setModule(module("m11", "Photo", "Photos"))
                .setConfigId("0").setDefaultFormId("f01").setMaxPictures(1).buildIntent();
        // Built directly, since with the camera denied the camera-initializing cover would not be
        // waited on.
        ImageInterceptorActivity denied = Robolectric.buildActivity(ImageInterceptorActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, which shows the denied panel.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(denied.findViewById(R.id.image_interceptor_center_permissions_denied_container).isShown());
        denied.findViewById(R.id.image_interceptor_center_permissions_denied_button).performClick();
        tapInDialog(app.getString(R.string.permissions_denied_dialog_positive));
        // The denied panel's dialog leads to the app's details settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextForResult(denied).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The same intent opened again now that the camera is granted.
        ImageInterceptorActivity clipboard = open(ImageInterceptorActivity.class, intent);
        capture(clipboard);
        // A second capture is refused with the maximum-reached message.
        clipboard.findViewById(R.id.capture_button).performClick();
        waitUntil(() -> shows(clipboard, app.getString(R.string.max_pictures_count_reached)));
        clipboard.findViewById(R.id.accept_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pickerContent).isShown());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.doNotShowBox)).setChecked(true);
        chooseSize(R.id.largeImages);
        waitUntil(clipboard::isFinishing);
        // The large choice is stored as a scaling state of false.
        assertFalse(new ScalingPreferences(app).getScalingState());

        ImageInterceptorActivity next = open(ImageInterceptorActivity.class, intent);
        // The next clipboard starts with one picture and is expected to finish without the size
        // dialog.
        waitUntil(() -> strip(next).getImages().size() == 1);
        next.findViewById(R.id.accept_button).performClick();
        waitUntil(next::isFinishing);
        ArrayList<StoredImageModel> pics = shadowOf(next).getResultIntent().getParcelableArrayListExtra("pics");
        // The last picture carries ORIGINAL, from the saved large choice.
        assertEquals(ImageSize.ORIGINAL, pics.get(pics.size() - 1).getSize());
    }
}
