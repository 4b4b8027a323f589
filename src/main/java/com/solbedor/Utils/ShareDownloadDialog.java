/*
 * Share dialog that first downloads the given URLs into filesDir/images as .jpg files or
 * filesDir/archives as .zip files, then passes them to another app as FileProvider content URIs in
 * a send intent. The downloaded paths are kept in sharedFiles so that sharing again reuses them
 * without downloading. The cache and both folders are cleared when a share finishes and when the
 * dialog is dismissed, and dismissal also cancels a running download. Screen rotation is locked
 * while a download runs and unlocked when it completes or is cancelled. The builder packs its
 * settings into the arguments bundle that newInstance attaches.
 */
package com.solbedor.Utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.solbedor.R;

import java.io.File;
import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.ScreenController;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

/**
 * Implementation of {@link ShareDialog}, which download images before share them.
 */
public class ShareDownloadDialog extends ShareDialog {
  /**
   * Paths from the last finished download; an empty or null list means the next share downloads
   * again.
   */
  private ArrayList<String> sharedFiles;
  private MediaDownloadTask downloadTask;


  public static ShareDownloadDialog newInstance(Bundle args) {
    ShareDownloadDialog fragment = new ShareDownloadDialog();
    fragment.setArguments(args);
    return fragment;
  }


  @Override protected void onImageType() {
    shareImages();
  }

  @Override protected void onZipType() {
    shareArchives();
  }

  @Override protected void onImageShared() {
    clearSharedFiles();
  }

  /**
   * Cancelling first detaches the listener, so a late completion cannot start a share after the
   * files are deleted.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    cancelDownload();
    clearSharedFiles();
    super.onDismiss(dialog);
  }

  private void shareImages() {
    if (errorMessageTv.getVisibility() == View.VISIBLE) errorMessageTv.setVisibility(View.GONE);
    // Cached files skip the download and go straight to the completion callback.
    if (sharedFiles == null || sharedFiles.size() == 0) {
      manipulateOrientation(ScreenController.State.DISABLED);
      // The name base comes from the current thread's CPU time in milliseconds.
      downloadTask = new MediaDownloadTask(getContext(), "images", "share_file_" + SystemClock.currentThreadTimeMillis(), ".jpg");
      downloadTask.setListener(new ImageShareCallback()).prepare();
      downloadTask.execute(url.toArray(new String[url.size()]));
      inProgress = true;
    } else {
      new ImageShareCallback().onDownloadComplete(sharedFiles);
    }
  }

  private void shareArchives() {
    if (errorMessageTv.getVisibility() == View.VISIBLE) errorMessageTv.setVisibility(View.GONE);
    if (sharedFiles == null || sharedFiles.size() == 0) {
      manipulateOrientation(ScreenController.State.DISABLED);
      downloadTask = new MediaDownloadTask(getContext(), "archives", "share_file_" + SystemClock.currentThreadTimeMillis(), ".zip");
      downloadTask.setListener(new ZipShareCallback()).prepare();
      downloadTask.execute(url.toArray(new String[url.size()]));
      inProgress = true;
    } else {
      new ZipShareCallback().onDownloadComplete(sharedFiles);
    }
  }

  private void cancelDownload() {
    // Rotation is unlocked only while attached to an activity; inProgress is cleared only when a
    // task exists.
    if (getActivity() != null) manipulateOrientation(ScreenController.State.ENABLED);
    if (downloadTask != null) {
      downloadTask.cancel(true);
      downloadTask.setListener(null);
      inProgress = false;
    }
  }

  /**
   * Deletes every file in filesDir/images and filesDir/archives and empties the cached path list.
   * Does nothing at all without a context.
   */
  private void clearSharedFiles() {
    if (getContext() != null) {
      for (String dir : new String[] {"images", "archives"}) {
        // This local File shadows the field of the same name, hence this.sharedFiles below.
        File sharedFiles = new File(getContext().getFilesDir(), dir);
        if (sharedFiles.exists()) {
          File[] files = sharedFiles.listFiles();
          for (File file : files) {
            boolean deleted = file.delete();
            Log.d("PHOTO_REMOVED", "onActivityResult:" + ((deleted) ? "PHOTO_REMOVED_SUCCESSFULLY" : "FAILED_REMOVING_PHOTO"));
          }
        }
      }
      if (this.sharedFiles != null) this.sharedFiles.clear();
    }
  }

  /**
   * Implementation of Media download listener for image share.
   */
  private class ImageShareCallback implements MediaDownloadTask.DownloadListener {

    /**
     * Paths whose files no longer exist are left out of the URI list; an empty download list sends
     * no intent but still unlocks rotation.
     */
    @Override public void onDownloadComplete(ArrayList<String> downloadedFiles) {
      inProgress = false;
      sharedFiles = downloadedFiles;
      if (downloadedFiles.size() > 0) {
        ArrayList<Uri> downloadedFilesUris = new ArrayList<>();
        for (String file : downloadedFiles) {
          File localFile = new File(file);
          if (localFile.exists()) {
            Uri contentUri = FileProvider.getUriForFile(getContext(), getString(R.string.app_file_provider), localFile);
            downloadedFilesUris.add(contentUri);
          }
        }
        // Progress is reset before leaving so the next download starts its bar at zero.
        lastStep = 0;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, downloadedFilesUris);
        sendIntent.setType(type);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Uses request code 13 and sends every URI in one ACTION_SEND_MULTIPLE intent.
        startActivityForResult(sendIntent, 13);
      }
      manipulateOrientation(ScreenController.State.ENABLED);
    }

    @Override public void onDownloadCancelled() {
      inProgress = false;
      lastStep = 0;
      progressBar.setProgress(0);
      progressBar.setVisibility(View.GONE);
      manipulateOrientation(ScreenController.State.ENABLED);
    }

    @Override public void onProgress(int progress) {
      // The bar never moves backwards: after 40, a report of 30 leaves it at 40.
      if (progress >= lastStep) {
        lastStep = progress;
      }
      progressBar.setProgress(lastStep);
    }

    @Override public void onError(final int errorMessage) {
      if (getActivity() != null) {
        // The text view is changed through runOnUiThread so the update happens on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            errorMessageTv.setVisibility(View.VISIBLE);
            errorMessageTv.setText(getResources().getString(errorMessage));
          }
        });
      }
    }
  }

  /**
   * Implementation of Media download listener for images archive share.
   */
  private class ZipShareCallback implements MediaDownloadTask.DownloadListener {

    /**
     * Unlike the image callback, at most one archive is shared: only the first existing file goes
     * into a single ACTION_SEND intent with request code 17, and none is sent if no file exists.
     */
    @Override public void onDownloadComplete(ArrayList<String> downloadedFiles) {
      inProgress = false;
      sharedFiles = downloadedFiles;
      if (downloadedFiles.size() > 0) {
        ArrayList<Uri> downloadedFilesUris = new ArrayList<>();
        for (String file : downloadedFiles) {
          File localFile = new File(file);
          if (localFile.exists()) {
            Uri contentUri = FileProvider.getUriForFile(getContext(), getString(R.string.app_file_provider), localFile);
            downloadedFilesUris.add(contentUri);
          }
        }
        lastStep = 0;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        if (downloadedFilesUris.size() > 0) {
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_STREAM, downloadedFilesUris.get(0));
          sendIntent.setType(type);
          sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          startActivityForResult(sendIntent, 17);
        }
      }
      manipulateOrientation(ScreenController.State.ENABLED);
    }

    @Override public void onDownloadCancelled() {
      inProgress = false;
      lastStep = 0;
      progressBar.setProgress(0);
      progressBar.setVisibility(View.GONE);
      manipulateOrientation(ScreenController.State.ENABLED);
    }

    @Override public void onProgress(int progress) {
      if (progress >= lastStep) {
        lastStep = progress;
      }
      progressBar.setProgress(lastStep);
    }

    @Override public void onError(final int errorMessage) {
      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            errorMessageTv.setVisibility(View.VISIBLE);
            errorMessageTv.setText(getResources().getString(errorMessage));
          }
        });
      }
    }
  }

  /**
   * Builder for {@link ShareDownloadDialog}
   */
  public static class ShareDownloadBuilder extends ShareDialog.Builder {

    @Override public ShareDownloadBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    @Override public ShareDownloadBuilder setShareType(String type) {
      shareType = type;
      return this;
    }

    @Override public ShareDownloadBuilder setUrls(ArrayList<String> photoUrls) {
      urls = photoUrls;
      return this;
    }

    @Override public ShareDownloadBuilder useGeneratorListener(boolean providesListener) {
      provideGeneratorListener = providesListener;
      return this;
    }

    @Override public ShareDownloadBuilder setGeneratorFragment(Fragment fragment) {
      fromFragment = true;
      generatorFragment = fragment;
      return this;
    }

    /**
     * Keys are written only for values that are set, but both booleans are always written; with a
     * generator fragment the dialog gets it as target fragment with request code 5.
     */
    public ShareDownloadDialog createDialog() {
      Bundle args = new Bundle();
      if (title != null) args.putString("shareDialogTitle", title);
      if (content != null) args.putString("content", content);
      if (shareType != null) args.putString("shareType", shareType);
      if (uriToFile != null) args.putString("fileUri", uriToFile.toString());
      if (urls != null) args.putStringArrayList("urlToPhoto", urls);
      args.putBoolean("generator", provideGeneratorListener);
      args.putBoolean("fromFragment", fromFragment);
      if (generatorFragment != null) {
        ShareDownloadDialog f = ShareDownloadDialog.newInstance(args);
        f.setTargetFragment(generatorFragment, 5);
        return f;
      }
      return ShareDownloadDialog.newInstance(args);
    }

    /**
     * Routes the base builder's build through createDialog, so it returns a ShareDownloadDialog.
     */
    @Override public ShareDialog build() {
      return createDialog();
    }
  }
}
