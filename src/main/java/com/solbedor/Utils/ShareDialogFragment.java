/*
 * Picking image or zip sharing either starts a FileDownloadTask into the images or archives folder
 * or, when paths from an earlier download remain in sharedFilePaths, reuses them. One listener
 * class per share kind turns the finished paths into FileProvider URIs and starts the send intent,
 * while progress and errors update views inherited from the dialog. Screen rotation is locked when
 * a download starts and unlocked when it completes, finds no files or is cancelled. Dismissal
 * cancels any download before the temp files are removed, and onImageShared runs the same file
 * removal.
 */
package com.solbedor.Utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.solbedor.R;

import java.io.File;
import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.ScreenController;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

/**
 * Share dialog that downloads the given URLs into app-private folders, hands them to another app
 * through a FileProvider, and empties the images and archives folders when sharing ends or the
 * dialog closes.
 */
public class ShareDialogFragment extends ShareDialog {

    /**
     * The running download, kept so cancelFileTask can stop it and detach this dialog's listener.
     */
    private FileDownloadTask fileTask;

    /**
     * Paths from the last completed download of either kind; a non-empty list makes the next share
     * skip downloading, so an archive download's paths can be reused by an image share.
     */
    private ArrayList<String> sharedFilePaths;

    private void cancelFileTask() {
        // enable orientation change
        if (getActivity() != null) {
            manipulateOrientation(ScreenController.State.ENABLED);
        }

        // cancel task
        if (fileTask != null) {
            // cancel(true) also allows the running download thread to be interrupted, and
            // inProgress is reset only when a task exists.
            fileTask.cancel(true);
            fileTask.setListener(null);
            inProgress = false;
        }
    }

    /**
     * Deletes every file in filesDir/images and filesDir/archives, not only the ones this dialog
     * made. Clearing sharedFilePaths makes the next share download again instead of reusing
     * deleted paths.
     */
    private void deleteTempFiles() {
        if (getContext() != null) {
            // Files directly inside each folder are removed; the folders themselves stay.
            for (String dir : new String[] {"images", "archives"}) {
                File photosFile = new File(getContext().getFilesDir(), dir);
                if (photosFile.exists()) {
                    for (File file : photosFile.listFiles()) {
                        boolean isDeleted = file.delete();
                        Log.d("PHOTO_REMOVED", "onActivityResult:" + (isDeleted ? "PHOTO_REMOVED_SUCCESSFULLY" : "FAILED_REMOVING_PHOTO"));
                    }
                }
            }
            if (sharedFilePaths != null) {
                sharedFilePaths.clear();
            }

        }
    }

    private void shareImages() {
        // A previous error is hidden before trying again.
        if (errorMessageTv.getVisibility() == View.VISIBLE) errorMessageTv.setVisibility(View.GONE);
        // With paths left from an earlier download, the share is sent again straight away through
        // a fresh ImageShareCallback, with no download and no rotation lock.
        if (sharedFilePaths == null || sharedFilePaths.size() == 0) {

            // disable orientation change
            manipulateOrientation(ScreenController.State.DISABLED);

            // download files then share
            fileTask = new FileDownloadTask(getContext(), "images", "share_file_" + SystemClock.currentThreadTimeMillis(), ".jpg");
            // The file name prefix uses currentThreadTimeMillis, the calling thread's running time
            // rather than the wall clock.
            fileTask.setListener(new ImageShareCallback());
            // prepareDirectory is called on this thread before execute starts the download.
            fileTask.prepareDirectory();
            // Every URL is handed to the task, e.g. three URLs become a three-element array.
            fileTask.execute(url.toArray(new String[url.size()]));
            // Set after execute; the listeners clear it when no files come back or the download
            // completes.
            inProgress = true;
        } else {
            (new ImageShareCallback()).onComplete(sharedFilePaths);
        }
    }

    /**
     * Same flow as shareImages, but the files go to the archives folder.
     */
    private void shareArchives() {
        if (errorMessageTv.getVisibility() == View.VISIBLE) errorMessageTv.setVisibility(View.GONE);
        if (sharedFilePaths == null || sharedFilePaths.size() == 0) {
            // disable orientation change
            manipulateOrientation(ScreenController.State.DISABLED);

            // download files then share
            fileTask = new FileDownloadTask(getContext(), "archives", "share_file_" + SystemClock.currentThreadTimeMillis(), ".zip");
            // The archive listener sends only one file, see ArchiveShareCallback.
            fileTask.setListener(new ArchiveShareCallback());
            fileTask.prepareDirectory();
            fileTask.execute(url.toArray(new String[url.size()]));
            inProgress = true;
        } else {
            (new ArchiveShareCallback()).onComplete(sharedFilePaths);
        }
    }

    /**
     * Builder values reach the dialog only through this arguments bundle.
     */
    public static ShareDialogFragment newInstance(Bundle data) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setArguments(data);
        return dialogFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel first, so a download still running is stopped before its folder is emptied.
        cancelFileTask();
        deleteTempFiles();

        super.onDismiss(dialog);
    }

    @Override
    protected void onImageType() {
        shareImages();
    }

    @Override
    protected void onZipType() {
        shareArchives();
    }

    @Override
    protected void onImageShared() {
        // After an image share the downloaded files and stored paths are dropped, so the next
        // share downloads again.
        deleteTempFiles();
    }

    /**
     * Handles archive download events; it differs from ImageShareCallback only in sharing a single
     * file.
     */
    private class ArchiveShareCallback implements FileDownloadTask.DownloadListener {

        @Override
        public void onNoFiles() {
            // No files came back: progress and rotation are reset, and nothing is sent.
            inProgress = false;
            lastStep = 0;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);

            // enable orientation change
            manipulateOrientation(ScreenController.State.ENABLED);
        }

        @Override
        public void onComplete(ArrayList<String> filesUri) {

            // set in progress flag to false
            inProgress = false;

            // store the shared file path to delete them later
            sharedFilePaths = filesUri;

            // An empty result sends nothing but still unlocks rotation below.
            if (filesUri.size() > 0) {

                ArrayList<Uri> uriArrayList = new ArrayList<>();
                for (String filePath : filesUri) {
                    File file = new File(filePath);

                    // Paths whose files no longer exist are skipped.
                    if (file.exists()) {
                        uriArrayList.add(FileProvider.getUriForFile(getContext(), getString(R.string.app_file_provider), file));
                    }
                }

                // reset progress
                lastStep = 0;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);

                // share
                if (!uriArrayList.isEmpty()) {
                    // ACTION_SEND carries one stream, so only the first URI goes out; with three
                    // archives, the second and third are not shared.
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriArrayList.get(0));
                    sendIntent.setType(type);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Request code 17 marks an archive share; image shares use 13.
                    startActivityForResult(sendIntent, 17);
                }
            }

            // enable orientation change
            manipulateOrientation(ScreenController.State.ENABLED);
        }

        @Override
        public void onError(int errorMessage) {
            if (getActivity() != null) {
                // The message view is updated on the UI thread, and not at all once the fragment
                // is detached; rotation is left as it was.
                getActivity().runOnUiThread(() -> {
                    errorMessageTv.setVisibility(View.VISIBLE);
                    errorMessageTv.setText(getResources().getString(errorMessage));
                });
            }
        }

        @Override
        public void onProgress(int currentProgress) {
            // Progress never moves back: after 60, a report of 40 keeps the bar at 60.
            if (currentProgress >= lastStep) {
                lastStep = currentProgress;
            }

            progressBar.setProgress(lastStep);
        }
    }

    /**
     * Handles image download events and sends every downloaded file in one intent.
     */
    private class ImageShareCallback implements FileDownloadTask.DownloadListener {

        @Override
        public void onNoFiles() {
            inProgress = false;
            lastStep = 0;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);

            // enable orientation change
            manipulateOrientation(ScreenController.State.ENABLED);
        }

        @Override
        public void onComplete(ArrayList<String> filesUri) {
            // set in progress flag to false
            inProgress = false;

            // store the shared file path to delete them later
            sharedFilePaths = filesUri;

            if (filesUri.size() > 0) {

                ArrayList<Uri> uriArrayList = new ArrayList<>();
                for (String filePath : filesUri) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getString(R.string.app_file_provider), file);
                        uriArrayList.add(uri);
                    }
                }

                // reset progress
                lastStep = 0;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);

                // share
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // All existing files go out as one list, unlike the archive case.
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                sendIntent.setType(type);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 13 marks an image share.
                startActivityForResult(sendIntent, 13);
            }

            // enable orientation change
            manipulateOrientation(ScreenController.State.ENABLED);
        }

        @Override
        public void onError(int errorMessage) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    errorMessageTv.setVisibility(View.VISIBLE);
                    errorMessageTv.setText(getResources().getString(errorMessage));
                });
            }
        }

        @Override
        public void onProgress(int currentProgress) {
            if (currentProgress >= lastStep) {
                lastStep = currentProgress;
            }
            progressBar.setProgress(lastStep);
        }
    }

    /**
     * Builder which uses bundle to store arguments
     */
    public static class ShareDialogBuilder extends Builder {

        /**
         * Sets fromFragment and keeps the fragment that build makes the dialog's target.
         */
        public ShareDialogBuilder applyGeneratorFragment(Fragment fragment) {
            this.fromFragment = true;
            this.generatorFragment = fragment;
            return this;
        }

        public ShareDialogBuilder applyShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareDialogBuilder applyTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareDialogBuilder applyUrls(ArrayList<String> urls) {
            this.urls = urls;
            return this;
        }

        public ShareDialogBuilder applyGeneratorListener(boolean isGeneratorListener) {
            this.provideGeneratorListener = isGeneratorListener;
            return this;
        }

        @Override
        public ShareDialogFragment build() {
            // Only non-null values are stored, while both boolean flags are always written.
            Bundle bundle = new Bundle();

            if (this.title != null) {
                bundle.putString("shareDialogTitle", this.title);
            }

            if (this.content != null) {
                bundle.putString("content", this.content);
            }

            if (this.shareType != null) {
                bundle.putString("shareType", this.shareType);
            }

            if (this.uriToFile != null) {
                // The file URI is stored as its string form.
                bundle.putString("fileUri", this.uriToFile.toString());
            }

            if (this.urls != null) {
                bundle.putStringArrayList("urlToPhoto", this.urls);
            }

            bundle.putBoolean("generator", this.provideGeneratorListener);
            bundle.putBoolean("fromFragment", this.fromFragment);

            if (generatorFragment != null) {
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(bundle);
                // The generating fragment becomes the target with request code 5.
                shareDialog.setTargetFragment(generatorFragment, 5);
                return shareDialog;
            } else {
                return ShareDialogFragment.newInstance(bundle);
            }
        }

        @Override
        public Builder setGeneratorFragment(Fragment fragment) {
            return applyGeneratorFragment(fragment);
        }

        @Override
        public Builder setShareType(String shareType) {
            return applyShareType(shareType);
        }

        @Override
        public Builder setTitle(String title) {
            return applyTitle(title);
        }

        /**
         * The raw list is passed on unchecked as a list of strings.
         */
        @Override
        public Builder setUrls(ArrayList urls) {
            return applyUrls(urls);
        }

        @Override
        public Builder useGeneratorListener(boolean isGeneratorListener) {
            return applyGeneratorListener(isGeneratorListener);
        }
    }
}
