/*
 * Drives the main screen's sent-bundle list, the bundle details, each value's viewer, the photo
 * grid and the PDF viewer against the BackendServer that AppTest starts. Each test calls start(),
 * which registers one share target and runs the first start, then posts bundles with send()
 * through the app's own SendFormRequest and marks them processed with server.processBundle.
 * Navigation goes through openList and openDetails, which build a fresh MainScreenActivity into
 * main; current(), dialog() and row() then read its fragment container. The main looper moves only
 * when waitUntil or idleFrames runs it, so each check on network or UI work first waits for its
 * condition.
 */
package com.solbedor.bundles;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solbedor.AppTest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Messaging.BundleProcessedIntentService;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.request.SendFormRequest;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.BundleDetailsFragment;
import com.solbedor.Scenes.BundleViewer.BundleList.BundleListFragment;
import com.solbedor.Scenes.BundleViewer.OCRDetails.OCRDetailsFragment;
import com.solbedor.Scenes.BundleViewer.VideoView.VideoViewerActivity;
import com.solbedor.Scenes.Gallery.GalleryActivity;
import com.solbedor.Scenes.GridGallery.GridGalleryFragment;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.PDFViewer.PdfViewerActivity;
import com.solbedor.Utils.MapFragment;
import com.solbedor.storage.MappedValuesDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pl.zalnozo.sharedialog.ShareDialog.ShareMethodAdapter;
import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sent-bundle jobs from the main screen's clipboard button, on bundles the app sent to the stand-in server. */
public class BundleJobsTest extends AppTest {
    /**
     * Captured when the test instance is built, so restoreTimeZone can put back the JVM's default
     * after a test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by openList, which every path into the main screen goes through; current(), row(),
     * back() and nextStarted() all read it, so they can only be used after a list or details page
     * was opened.
     */
    private MainScreenActivity main;

    @After
    public void restoreTimeZone() {
        // The list test makes Asia/Tokyo the default zone; without this the next test in the same
        // JVM would format its dates in that zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void listShowsSentBundlesPageByPageNewestFirstAndUpdatesAProcessedRow() throws Exception {
        // A fixed zone makes the expected row date independent of the machine running the test;
        // the formatter below is given the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        start();
        // Eleven bundles, one more than the first page of 10 rows, so the eleventh arrives only
        // after the drag below.
        int[] ids = new int[11];
        for (int i = 0; i < 11; i++) ids[i] = send(text("m01", "Textbox", "Name", "B" + i), photos("m11", 1));
        // The newest bundle, ids[10], stays unprocessed, so row 0 (newest first) shows the
        // processing label while row 1, ids[9], does not.
        for (int i = 0; i < 10; i++) server.processBundle(ids[i]);
        ListView list = openList().getView().findViewById(R.id.bundle_list_view);
        waitUntil(() -> count(list) == 10);
        // Taken from the server, since row 1 must show the server's input date of ids[9] converted
        // to the local zone.
        BackendServer.Bundle newest = bundle(ids[10]), second = bundle(ids[9]);
        View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
        assertEquals(View.VISIBLE, row0.findViewById(R.id.processing_label).getVisibility());
        assertEquals("All fields", text(row1, R.id.label));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        local.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(local.format(Date.from(second.inputDate)), text(row1, R.id.input_date));
        // The thumbnail loads asynchronously; idleFrames returns true only so it can advance the
        // looper inside the condition, and the placeholder must be gone once the image is set.
        waitUntil(() -> idleFrames() && ((ImageView) row1.findViewById(R.id.thumbnail_view)).getDrawable() != null
                && row1.findViewById(R.id.thumbnail_placeholder).getVisibility() == View.GONE);
        // Tapping the unprocessed row must not leave the list, which the next assertion checks.
        list.performItemClick(row0, 0, 0);
        idleFrames();
        assertTrue(current() instanceof BundleListFragment);

        drag(list);
        // The drag to the list's end loads the next page, bringing in the eleventh bundle.
        waitUntil(() -> count(list) == 11);

        // processBundle returns the push payload for the newest bundle; delivering it runs the
        // app's background handler, which must clear that row's label without a manual reload.
        deliverProcessed(server.processBundle(newest.id), newest.id);
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.processing_label).getVisibility() == View.GONE);

        // A twelfth bundle, sent after the list has loaded and processed at once.
        int added = send(files("m17", "Audio", "Voice note", "audio/mpeg", new byte[]{1, 2, 3}));
        server.processBundle(added);
        ((SwipeRefreshLayout.OnRefreshListener) current()).onRefresh();
        // A pull-to-refresh starts again from the first page: 10 rows again, with the new bundle
        // first.
        waitUntil(() -> count(list) == 10 && ((BundleInfoModel) list.getItemAtPosition(0)).ID.equals(String.valueOf(added)));
        // Row 1 is now ids[10], sent with one text and one photo module, so its details hold 2
        // rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil(() -> current() instanceof BundleDetailsFragment && current().getView() != null
                && ((RecyclerView) current().getView().findViewById(R.id.details_recycler)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void detailsShowOneRowPerModuleAndOpenEachValuesViewer() throws Exception {
        start();
        // sendAll returns a processed bundle whose modules run from m01 to m22 in order, so
        // details row n is module m(n+1): row 8 is m09's position, row 10 m11's photos, row 20
        // m21's Aztec.
        int id = sendAll();
        // Gives the audio file's URL a 65000 ms duration for Robolectric's media player; the path
        // is the bundle id, module index 16, file 0, and the m17_0.bin name that files() wrote.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/" + id + "/16/0/m17_0.bin"),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        openDetails(id);
        assertEquals("Jan", text(row(0), R.id.value).trim());
        // The combo's JSON value is shown by its name field, not by its value "g".
        assertEquals("Green", text(row(3), R.id.value));
        // m05 was sent as "1", which the row shows as a ticked checkbox.
        assertTrue(((android.widget.CheckBox) row(4).findViewById(R.id.checkbox)).isChecked());
        RecyclerView thumbs = row(10).findViewById(R.id.photo_container);
        // Seven photos give four thumbnails; the fourth carries "+4", the photos beyond the three
        // shown in full (7 - 3 = 4).
        assertEquals(4, thumbs.getAdapter().getItemCount());
        assertEquals("+4", text(thumbs.getChildAt(3), R.id.photo_counter));

        row(8).findViewById(R.id.map_icon).performClick();
        waitUntil(() -> current() instanceof MapFragment);
        // The GPS value in decimal degrees: 50 + 3/60 + 41/3600 ≈ 50.061 and 19 + 56/60 + 18/3600
        // ≈ 19.938, which the map fragment receives as lat and lng, checked within 0.01.
        assertEquals(50.06f, current().getArguments().getFloat("lat"), 0.01f);
        assertEquals(19.94f, current().getArguments().getFloat("lng"), 0.01f);
        // Going back pops the map, so the details fragment is current again before row() reads it.
        back();
        ((RecyclerView) row(10).findViewById(R.id.photo_container)).getChildAt(0).findViewById(R.id.image_view).performClick();
        waitUntil(() -> current() instanceof GridGalleryFragment);
        back();
        // The Aztec dialog shows the raw text and shares it as plain text through the chat target
        // registered in start().
        row(20).findViewById(R.id.icon).performClick();
        waitUntil(() -> dialog("Aztec") != null);
        assertEquals("AZTEC-TEXT", text(dialog("Aztec").getView(), R.id.aztec_content));
        dialog("Aztec").getView().findViewById(R.id.share_aztec).performClick();
        waitUntil(() -> dialog("ShareDialog") != null);
        assertEquals("AZTEC-TEXT", shareThrough(dialog("ShareDialog"), main, 0).getStringExtra(Intent.EXTRA_TEXT));
        dialog("ShareDialog").dismiss();
        dialog("Aztec").dismiss();
        row(16).findViewById(R.id.icon).performClick();
        waitUntil(() -> dialog("AudioPlayer") != null);
        View player = dialog("AudioPlayer").getView();
        // 65000 ms shows as a total of 01:05, after a " / " separator.
        waitUntil(() -> text(player, R.id.audio_duration).equals(" / 01:05"));
        player.findViewById(R.id.play_button).performClick();
        // icon() compares the resource the drawable came from, so the swap to the pause icon shows
        // that playback started.
        waitUntil(() -> icon(player, R.id.play_button) == R.drawable.ic_pause_grey_24dp);
        SeekBar seek = player.findViewById(R.id.audio_seek_bar);
        ((SeekBar.OnSeekBarChangeListener) dialog("AudioPlayer")).onProgressChanged(seek, 50, true);
        ((SeekBar.OnSeekBarChangeListener) dialog("AudioPlayer")).onStopTrackingTouch(seek);
        // The seek listener is called directly, as a user's drag would; the expected 00:32 is half
        // of the 65 s duration with the half second dropped.
        waitUntil(() -> text(player, R.id.current_position).equals("00:32"));
        player.findViewById(R.id.play_button).performClick();
        waitUntil(() -> icon(player, R.id.play_button) == R.drawable.ic_play_grey_24dp);
        player.findViewById(R.id.stop_button).performClick();
        // Stop rewinds the shown position to 00:00 at once, without a looper pass.
        assertEquals("00:00", text(player, R.id.current_position));
        dialog("AudioPlayer").dismiss();
        row(17).findViewById(R.id.icon).performClick();
        // The video row starts an activity rather than a fragment, so its intent is taken from the
        // shadow and the viewer is built by hand from it.
        idleFrames();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        ActivityController<VideoViewerActivity> viewer = Robolectric.buildActivity(VideoViewerActivity.class, video).setup();
        // m18 is the bundle's module index 17, with its one file named m18_0.bin.
        assertEquals(server.baseUrl() + "/files/" + id + "/17/0/m18_0.bin",
                shadowOf((VideoView) viewer.get().findViewById(R.id.video_viewer)).getVideoURIString());
        assertTrue(viewer.get().findViewById(R.id.share_button).isShown());
        viewer.get().findViewById(R.id.back_button).performClick();
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
        // The signature image is shown only once it has loaded, so the tap waits for it.
        waitUntil(() -> row(15).findViewById(R.id.signature_image_view).isShown());
        row(15).findViewById(R.id.signature_image_view).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted());
        row(19).findViewById(R.id.icon).performClick();
        waitUntil(() -> current() instanceof OCRDetailsFragment && current().getView() != null);
        RecyclerView values = current().getView().findViewById(R.id.data_list_view);
        // The m20 value's results hold one entry, named Plate with value KR1, so the OCR list has
        // one row.
        waitUntil(() -> values.getChildCount() == 1);
        assertEquals("Plate", text(values.getChildAt(0), R.id.label));
        assertEquals("KR1", text(values.getChildAt(0), R.id.value));
        back();
        assertTrue(current() instanceof BundleDetailsFragment);
        // After going back, the toolbar and bottom bar are shown again and the container still has
        // a height.
        assertTrue(main.findViewById(R.id.toolbar).isShown() && main.findViewById(R.id.bottom_bar).isShown());
        assertTrue(main.findViewById(R.id.fragment_container).getHeight() > 0);
    }

    @Test
    public void detailsSayAPositionWithoutSecondsCannotBeRead() throws Exception {
        start();
        // Degrees and minutes but no seconds: tapping the map icon keeps the details open and
        // shows the parsing error instead of a map.
        int id = send(text("m09", "GPS", "Position", "50°3'N, 19°56'E"));
        server.processBundle(id);
        openDetails(id);
        row(0).findViewById(R.id.map_icon).performClick();
        waitUntil(() -> visibleTexts(main).contains(main.getString(R.string.gps_parsing_error)));
        assertTrue(current() instanceof BundleDetailsFragment);
    }

    @Test
    public void photoGridRemembersColumnsSelectsByLongPressAndOpensGalleryAndPdf() throws Exception {
        start();
        openDetails(sendAll());
        ((RecyclerView) row(10).findViewById(R.id.photo_container)).getChildAt(0).findViewById(R.id.image_view).performClick();
        waitUntil(() -> current() instanceof GridGalleryFragment);
        RecyclerView grid = current().getView().findViewById(R.id.recycler_grid_view);
        // The grid holds all 7 photos of m11, not only the four thumbnails in the row.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7);
        int span = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        // The grid menu changes the column count; the reopened grid below must keep the new count.
        shadowOf(main).clickMenuItem(R.id.menu_change_grid);
        idleFrames();
        int changed = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        assertTrue(span != changed);

        // A long press starts selection; while a selection is active, a plain tap on another card
        // selects it too, giving two photos to share.
        grid.getChildAt(1).findViewById(R.id.card).performLongClick();
        idleFrames();
        assertTrue(((android.widget.CheckBox) grid.getChildAt(1).findViewById(R.id.select_checkbox)).isChecked());
        grid.getChildAt(2).findViewById(R.id.card).performClick();
        idleFrames();
        assertTrue(((android.widget.CheckBox) grid.getChildAt(2).findViewById(R.id.select_checkbox)).isChecked());
        shadowOf(main).clickMenuItem(R.id.menu_share_photos);
        waitUntil(() -> dialog("ShareDialog") != null);
        // Item 1 of the share dialog is tapped; the app then hands both selected photos over in
        // one multiple send.
        Intent shared = shareThrough(dialog("ShareDialog"), main, 1);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        dialog("ShareDialog").dismiss();
        ((GridGalleryFragment) current()).onRefresh();
        // Neither the grid's refresh nor going back with a photo selected may show the main
        // screen's loading text.
        assertFalse(main.findViewById(R.id.loading_intro_text).isShown());
        waitUntil(() -> grid.getChildCount() == 7);
        grid.getChildAt(1).findViewById(R.id.card).performLongClick();
        back();
        assertFalse(main.findViewById(R.id.loading_intro_text).isShown());

        ((RecyclerView) row(10).findViewById(R.id.photo_container)).getChildAt(0).findViewById(R.id.image_view).performClick();
        waitUntil(() -> current() instanceof GridGalleryFragment);
        RecyclerView again = current().getView().findViewById(R.id.recycler_grid_view);
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 7);
        // The column count chosen before leaving the grid carries over to the newly opened one.
        assertEquals(changed, ((GridLayoutManager) again.getLayoutManager()).getSpanCount());
        // With nothing selected, a plain tap opens the gallery instead of selecting.
        again.getChildAt(0).findViewById(R.id.card).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted());
        View pdf = current().getView().findViewById(R.id.pdf_fab);
        // The PDF button appears only after the grid has loaded, so the tap waits for it.
        waitUntil(pdf::isShown);
        pdf.performClick();
        assertEquals(PdfViewerActivity.class.getName(), nextStarted());
    }

    @Test
    public void pdfViewerDownloadsOnceShowsPagesRemovesAndShares() throws Exception {
        start();
        int id = sendAll();
        // Module index 10 is m11's photos, whose PDF the server builds.
        String url = server.baseUrl() + "/files/" + id + "/10/module.pdf";
        Intent intent = new PdfViewerActivity.IntentBuilder(app).setFileName(id + "_m11").setPdfUrl(url).setBundleId(id).setBundleSharing(false).build();
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        // The viewer stores the download under pdfFiles/, named from setFileName plus "_0.pdf".
        File file = new File(app.getFilesDir(), "pdfFiles/" + id + "_m11_0.pdf");
        waitUntil(file::exists);
        // The download's progress dialog must close once the file is written.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        long modified = file.lastModified();
        Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        idleFrames();
        // A second viewer for the same intent reuses the stored file, so its modification time
        // stays unchanged.
        assertEquals(modified, file.lastModified());

        shadowOf(pdf).clickMenuItem(R.id.menu_share_pdf);
        waitUntil(() -> pdf.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        ((DialogFragment) pdf.getSupportFragmentManager().findFragmentByTag("ShareDialog")).dismiss();
        shadowOf(pdf).clickMenuItem(R.id.menu_remove_pdf);
        idleFrames();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        idleFrames();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.file_deleted_text).getVisibility());
    }

    @Test
    public void sharingABundleOffersAShortLinkFromTheServer() throws Exception {
        start();
        int id = sendAll();
        openDetails(id);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_share_bundle).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_share_bundle);
        waitUntil(() -> dialog("ShareDialog") != null);
        String link = shareThrough(dialog("ShareDialog"), main, 0).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is a short link under the server's /s/ path.
        assertTrue(link, link.startsWith(server.baseUrl() + "/s/"));
        // The server maps the link's last path segment to a list holding the bundle's zip URL.
        assertEquals(List.of(server.baseUrl() + "/files/" + id + "/bundle.zip"), server.shortLinks().get(link.substring(link.lastIndexOf('/') + 1)));
    }

    @Test
    public void aPdfThatCannotBeDownloadedLeavesNoFileAndSaysSo() throws Exception {
        start();
        // A bundle with only a text module, so the PDF download at module 0 fails: no file is
        // left, the error text shows and the progress bar is hidden.
        int id = send(text("m01", "Textbox", "Name", "Jan"));
        Intent intent = new PdfViewerActivity.IntentBuilder(app).setFileName(id + "_m01")
                .setPdfUrl(server.baseUrl() + "/files/" + id + "/0/module.pdf").setBundleId(id).build();
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        waitUntil(() -> visibleTexts(pdf).contains(pdf.getString(R.string.file_download_error)));
        assertFalse(new File(app.getFilesDir(), "pdfFiles/" + id + "_m01_0.pdf").exists());
        assertEquals(View.GONE, pdf.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aBundleWhoseSharingIsDisabledOffersNoShare() throws Exception {
        // Changed before start(), so the first start fetches configuration "0" with sharing
        // already disabled.
        server.changeConfiguration("0", c -> c.addProperty("SharingDisabled", true));
        start();
        openDetails(sendAll());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_share_bundle).isVisible());
    }

    // ---- helpers

    /** Picks an item (the chat app) in the share dialog and returns what the app hands to it. */
    private static Intent shareThrough(DialogFragment share, android.app.Activity host, int item) {
        RecyclerView apps = share.getView().findViewById(R.id.grid_view);
        // The share grid fills its children only after layout, so the tap waits for at least one.
        waitUntil(() -> apps.getChildCount() > 0);
        ((ShareMethodAdapter.ShareViewHolder) apps.findViewHolderForAdapterPosition(item)).elem.performClick();
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later peek sees only newer starts.
        return shadowOf(host).getNextStartedActivity();
    }

    private void start() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.Share";
        chat.nonLocalizedLabel = "Chat";
        // One chat app answers both single and multiple sends of text, PDF, image and zip types,
        // so every share dialog in these tests lists it.
        for (String type : new String[]{"text/plain", "application/pdf", "image/*", "application/zip"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), chat);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type), chat);
        }
        // firstStart returns once configuration "0" is stored, which send() names as the bundle's
        // configuration.
        firstStart();
    }

    /** Sends a bundle of form f01 through the app's own send request; returns its id on the server. */
    private int send(OutputValueModel... outputs) throws Exception {
        // The server's bundle count before the send; the new bundle is expected at exactly that
        // index.
        int before = server.bundles().size();
        // Form f01 of configuration "0", sent as this test's device with the user id the app
        // stored.
        SendFormRequest request = new SendFormRequest(MappedValuesDatabase.getInstance(app).getUserId(), null, "0", "f01",
                deviceId, Arrays.asList(outputs));
        // The Retrofit API comes from the app's own builder, which reads the server URL that
        // AppTest stored.
        request.setService(ExtendedSnpRestService.createRetrofitBuilder(app).build().create(SolbeDorApi.class));
        // Holds an exception thrown on the worker thread so it can be rethrown on the test thread.
        Exception[] failure = new Exception[1];
        // The network call runs on its own thread while waitUntil keeps the main looper turning
        // until it ends.
        Thread thread = new Thread(() -> {
            try {
                request.loadDataFromNetwork();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        waitUntil(() -> !thread.isAlive());
        if (failure[0] != null) throw failure[0];
        // Exactly one new bundle must be stored, so get(before) below is the one just sent.
        assertEquals(before + 1, server.bundles().size());
        return server.bundles().get(before).id;
    }

    /** A processed bundle with a value for every module of form f01. */
    private int sendAll() throws Exception {
        // Values for each module of f01 in order m01 to m22, one per module type, so details row n
        // maps to module m(n+1).
        int id = send(text("m01", "Textbox", "Name", "Jan"), text("m02", "Textbox", "Amount", "12"),
                text("m03", "Textbox", "E-mail", "a@b.c"), text("m04", "Combo", "Colour", "{\"name\":\"Green\",\"value\":\"g\"}"),
                text("m05", "Checkbox", "Agreed", "1"), text("m06", "DatePicker", "Date", "2024-01-15"),
                text("m07", "DatePicker", "Time", "09:05"), text("m08", "DatePicker", "Date and time", "2024-01-15 09:05"),
                text("m09", "GPS", "Position", "50°3'41\"N 19°56'18\"E"), text("m10", "Label", "Fill in the fields below", ""),
                photos("m11", 7), files("m12", "Document", "Documents", "image/jpeg", jpeg(Color.GRAY)),
                files("m13", "DocumentChinese", "Chinese document", "image/jpeg", jpeg(Color.GRAY)),
                files("m14", "InvoiceOCR", "Invoice", "image/jpeg", jpeg(Color.GRAY)),
                files("m15", "PolicyOCR", "Policy", "image/jpeg", jpeg(Color.GRAY)),
                files("m16", "Signature", "Signature", "image/jpeg", jpeg(Color.BLACK)),
                files("m17", "Audio", "Voice note", "audio/mpeg", new byte[]{1, 2, 3}),
                files("m18", "Video", "Video", "video/mp4", new byte[]{1, 2, 3}),
                text("m19", "OCRDetector", "Scanned text", "{\"text\":\"AB123\"}"),
                text("m20", "TVR", "Vehicle registration", "{\"guid\":\"g\",\"results\":[{\"Key\":\"k\",\"Name\":\"Plate\",\"Value\":\"KR1\"}]}"),
                text("m21", "Aztec", "Aztec code", "AZTEC-TEXT"), text("m22", "PVR", "Vehicle code", "PVR-TEXT"));
        // Processed at once, so the details open with every value.
        server.processBundle(id);
        return id;
    }

    /** The server's push for a processed bundle reaches the app's messaging service, whose queued work then runs. */
    private void deliverProcessed(java.util.Map<String, String> push, int id) throws Exception {
        SnpFirebaseMessagingService fcm = Robolectric.setupService(SnpFirebaseMessagingService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        push.forEach(message::addData);
        // The push data is delivered to the app's messaging service, which must schedule job 100
        // for the processing work.
        FirebaseMessagingService.deliver(fcm, message.build());
        assertNotNull(app.getSystemService(android.app.job.JobScheduler.class).getPendingJob(100));
        BundleProcessedIntentService service = Robolectric.setupService(BundleProcessedIntentService.class);
        // onHandleWork is not public, so reflection reaches it and calls it directly on a worker
        // thread with the processed bundle's id as a string extra.
        java.lang.reflect.Method work = BundleProcessedIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                work.invoke(service, new Intent("com.solbedor.Messaging.action.BUNDLE_PROCESSED").putExtra("processedBundleIdTag", String.valueOf(id)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        // The main looper runs while the work finishes, so UI updates it posts take effect before
        // the test checks them.
        waitUntil(() -> !thread.isAlive());
    }

    private static BackendServer.Bundle bundle(int id) {
        // orElseThrow raises NoSuchElementException when no bundle with that id is on the server.
        return server.bundles().stream().filter(b -> b.id == id).findFirst().orElseThrow();
    }

    private static OutputValueModel text(String id, String type, String label, String value) {
        return new OutputValueModel(id, type, label, value);
    }

    private OutputValueModel photos(String id, int count) throws Exception {
        byte[][] data = new byte[count][];
        // Red grows by 30 per index, so each photo's JPEG differs: photo 0 is rgb(0, 100, 200),
        // photo 6 rgb(180, 100, 200).
        for (int i = 0; i < count; i++) data[i] = jpeg(Color.rgb(30 * i, 100, 200));
        return files(id, "Photo", "Photos", "image/jpeg", data);
    }

    private OutputValueModel files(String id, String type, String label, String mime, byte[]... data) throws Exception {
        List<File> files = new ArrayList<>();
        for (byte[] bytes : data) {
            // Files are named module id, underscore, index, with .jpg for images and .bin
            // otherwise; files("m17", ...) writes m17_0.bin, the name in the audio URL above.
            File file = new File(app.getCacheDir(), id + "_" + files.size() + (mime.startsWith("image") ? ".jpg" : ".bin"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            files.add(file);
        }
        return new OutputValueModel(id, type, label, files, mime);
    }

    private static byte[] jpeg(int color) {
        // A 40×30 bitmap of one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private BundleListFragment openList() {
        // A fresh MainScreenActivity each time, kept in main for the other helpers.
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.clipboard_button).performClick();
        waitUntil(() -> current() instanceof BundleListFragment && current().getView() != null);
        return (BundleListFragment) current();
    }

    private void openDetails(int id) {
        ListView list = openList().getView().findViewById(R.id.bundle_list_view);
        waitUntil(() -> count(list) > 0);
        // Row 0 is the newest bundle, so the id given must be the latest one sent for the wait
        // below to match its module count.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The details count as open only when resumed and showing one row per module of the bundle
        // on the server.
        waitUntil(() -> current() instanceof BundleDetailsFragment && current().isResumed()
                && ((RecyclerView) current().getView().findViewById(R.id.details_recycler)).getAdapter().getItemCount() == bundle(id).modules.size());
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private DialogFragment dialog(String tag) {
        // Looks up by tag in the current fragment's manager, so only dialogs added to that manager
        // are found.
        Fragment fragment = current().getFragmentManager().findFragmentByTag(tag);
        // Null until the fragment exists and has created its dialog, so waitUntil can poll this.
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null ? (DialogFragment) fragment : null;
    }

    private void back() {
        main.onBackPressed();
        // The looper runs after going back so the popped fragment is gone before current() is
        // read.
        idleFrames();
    }

    private String nextStarted() {
        // The looper runs first so a start posted on it has happened; null when no activity was
        // started.
        idleFrames();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The details row of a module, scrolled into view. */
    private View row(int position) {
        RecyclerView rows = current().getView().findViewById(R.id.details_recycler);
        // Scrolling first makes the RecyclerView bind that position;
        // findViewHolderForAdapterPosition gives null for a position not laid out.
        rows.scrollToPosition(position);
        idleFrames();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(ListView list) {
        // A ListView with footers wraps its adapter, whose count includes them; subtracting leaves
        // the data rows, e.g. 10 bundles and one footer give 11 - 1 = 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static int icon(View view, int id) {
        // The drawable's source resource, comparable with R.drawable ids.
        return shadowOf(((android.widget.ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drag up the list, as a user scrolls to its end. */
    private static void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger goes down 10 px above the bottom edge, the place a user starts a scroll up.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the height higher and 10 ms later; with a 1000 px list
            // the last one is at 990 - 1000 = -10.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, list.getHeight() - 10 - i * list.getHeight() / 10f, 0));
        }
        // Lifting at y 10 after 120 ms ends the gesture near the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10, 0));
        idleFrames();
    }

    /** Lets the main looper run what is due in the next frames. */
    private static boolean idleFrames() {
        // 50 ms of looper clock; returns true so it can sit inside a waitUntil condition.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return true;
    }
}
