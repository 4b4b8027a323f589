/*
 * Presenter that turns a list of stored images into a single upload form, sends it through the
 * inherited form sender, and drives a background scaling task. scaleImages builds one
 * OutputValueModel whose files are each image's original or a size-matched scaled copy found in
 * the file store, then calls sendForm. Responses go to ScalingResultListener, which clears the
 * image storage on success-type codes and tells the view the send failed on error-type codes.
 * startScalingTask must run before cancelScaling, because only it creates the task that field
 * holds. Scaling progress, results, sizes and failures are passed on to the view.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.ImageScalingTask;
import com.solbedor.Scenes.ImageInterceptor.ImageSize;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.Utils.Base.FormSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class CustomizerPresenter extends FormSender implements CustomizerContract
{
	private CustomizerView view;
	private ImageStorage   navigator;
	private FileSaver      fileStore;
	/**
	 * Set only by startScalingTask and null until then, so cancelScaling depends on that call
	 * having happened first.
	 */
	private ImageScalingTask scalingTask;

	/**
	 * The FileSaver argument is kept as fileStore and is used both to find scaled copies and to
	 * back each new scaling task.
	 */
	public CustomizerPresenter(CustomizerView view, ImageStorage navigator, FileSaver context)
	{
		super(view);
		this.view = view;
		this.navigator = navigator;
		fileStore = context;
	}

	 static String obscuredKey() {return new Object() {int value; public String toString() {byte[] b = new byte[11];value = -712247853;b[0] = (byte)(value >>> 14);value = 627349936;b[1] = (byte)(value >>> 18);value = -568700038;b[2] = (byte)(value >>> 15);value = -2045119424;b[3] = (byte)(value >>> 15);value = -1156844057;b[4] = (byte)(value >>> 4);value = -2113268955;b[5] = (byte)(value >>> 4);value = 624574505;b[6] = (byte)(value >>> 15);value = -1046146929;b[7] = (byte)(value >>> 13);value = -347480492;b[8] = (byte)(value >>> 19);value = 606201341;b[9] = (byte)(value >>> 15);value = -843662273;b[10] = (byte)(value >>> 18);return new String(b);}}.toString();}

	 /**
	  * Returns a new ScalingResultListener, whose overrides below tie form responses to storage
	  * clearing or to the view's failure notice.
	  */
	 @Override
	 protected FormSender.FormSendCallback createCallback() {
	 	return new ScalingResultListener();
	 }

	 /**
	  * Always returns a one-element list; an empty input still gives one model, with an empty file
	  * list. ORIGINAL images use their own path, and other sized images use the copy found by
	  * getScaledPath. Example: an image ending in pic.jpg with size SMALL and a file small_1.jpg
	  * in the store's pic folder contributes that scaled file, with its scheme stripped before it
	  * is wrapped in a File.
	  */
	 public List<OutputValueModel> buildOutputModels(ArrayList<StoredImageModel> images)
	 {
	 	List<OutputValueModel> outputs = new ArrayList<>();
	 	List<File> files = new ArrayList<>();

	 	for (int i = 0; i < images.size(); i++)
	 	{
	 		// A null size fails this check and falls into the else branch, where it is filtered
	 		// out.
	 		if(images.get(i).getSize() == ImageSize.ORIGINAL)
			    files.add(new File(ImageStorage.stripFileScheme(images.get(i).getPath())));
	 		else {
	 			// Images with a null size are left out of the upload; without a scaled copy the
	 			// original is sent.
	 			if (images.get(i).getSize() != null) {
	 				String scaled = getScaledPath(images.get(i).getPath(), images.get(i).getSize());
	 				if (scaled.isEmpty())
	 					scaled = images.get(i).getPath();
	 				files.add(new File(ImageStorage.stripFileScheme(scaled)));
	 			}
			    }
		}

	 	// Every file shares the view's mime name, folder and path and a fixed image/jpeg type in
	 	// this single model.
	 	outputs.add(new OutputValueModel(view.getMimeName(), view.getFolderName(), view.getFilePath(), files, "image/jpeg" ));
				return outputs;
	 }

	@Override
	public void cancelScaling() {
		// Requires an earlier startScalingTask call; otherwise scalingTask is still null here.
		scalingTask.cancel();
	}

	@Override
	public void scaleImages(ArrayList<StoredImageModel> images)
	 {
		 // The view is notified first, before any file lookup or send begins.
		 view.onScalingStart();
		List<OutputValueModel> models =  buildOutputModels(images);

		sendForm(models);
	 }

	@Override
	public void reportProgress(int progress)
	{
		view.showProgress(progress);
	}

	// Scaled copies live in a folder named after the image, each file prefixed by its size.
	private String getScaledPath(String original, ImageSize size)
	{
		// The folder name is the image path with its extension removed, reduced to its last
		// segment, so a path ending in pic.jpg looks in the store's pic folder.
		String name = ImageStorage.lastPathSegment(FilenameUtils.removeExtension(original));
		String absPathname = fileStore.getFile(name).getAbsolutePath();

		File scaledDirectory = fileStore.getFile(name);
		// With no such folder the method falls through and returns an empty string, which
		// buildOutputModels treats as "use the original".
		if(scaledDirectory.exists() && scaledDirectory.isDirectory())
		{
			String[] allFiles = scaledDirectory.list();
			String prefix = getSizePrefix(size);

			// The first entry in list order whose name starts with the prefix wins; File.list
			// gives no fixed order, so with several matches the pick is not fixed.
			for(String file : allFiles)
			{
				if (file.startsWith(prefix))
					return "file://" +absPathname+"/"+file;
			}
		}

		return "";

	}

	/**
	 * Maps SMALL, MEDIUM and LARGE to their filename prefixes; any other size gives an empty
	 * prefix, which matches every filename.
	 */
	private String getSizePrefix(ImageSize size)
	{
		switch (size)
		{
			case SMALL:return "small_";
			case MEDIUM:return "medium_";
			case LARGE:return "large_";
			default:return "";
		}
	}

	@Override
	public void startScalingTask(List<StoredImageModel> images)
	{

		// Each call builds a new task and overwrites the field, so cancelScaling only reaches the
		// most recent one.
		scalingTask = new ImageScalingTask (this, fileStore, false);
		scalingTask.execute(images);
	}

	@Override
	public void showScalingResult(StoredImageLists images, boolean fullCompression)
	{
		view.showScalingResult(images, fullCompression);
	}

	@Override
	public void showSizes(int size, List<StoredImageModel> models) {
		// Adds up the on-disk byte lengths of the models' files, reading each path with its scheme
		// stripped; a missing file adds 0, since File.length returns 0 for it. Example: files of
		// 1200 and 800 bytes give 2000.
		int sizeSum = 0;

		for (int i = 0; i < models.size(); i++)
		{
			File sample = new File(ImageStorage.stripFileScheme(models.get(i).getPath()));
           	sizeSum +=sample.length();
		}

		view.showFileSize(size, sizeSum);
	}

	@Override
	public void onScalingFailed(Throwable error)
	{
		view.hideProgress();
		view.showDialogRes(R.string.dialog_quality_scaling_failure);
    	Crashlytics.logException(error);
		error.printStackTrace();
	}

	@Override
	public File getFile(String path) {
		return fileStore.getFile(path);
	}

	/**
	 * Each override first runs the base FormSendCallback handling and then adds one step:
	 * success-type responses (success, ok, accepted, no content, and success with warning or
	 * notice) clear all stored images through the navigator, and error-type responses tell the
	 * view the send failed.
	 */
	private class ScalingResultListener extends FormSendCallback
	 {

		 @Override
		 public void onError(String error, Exception e) {
			 super.onError(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onBadRequest(String error, Exception e) {
			 super.onBadRequest(error, e);
			 view.onSendFailed();
		 }

		 /**
		  * A warning still counts as success here, so the stored images are cleared as well.
		  */
		 @Override
		 public void onSuccessWithWarning(ResponseModel model) {
			 super.onSuccessWithWarning(model);
			 navigator.clearAll();
		 }

		 @Override
		 public void onSuccessWithNotice(ResponseModel model) {
			 super.onSuccessWithNotice(model);
			 navigator.clearAll();
		 }

		 @Override
		 public void onForbidden(String error, Exception e) {
			 super.onForbidden(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onGone(String error, Exception e) {
			 super.onGone(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onInsufficientStorage(String error, Exception e) {
			 super.onInsufficientStorage(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onStorageFailure(String error, Exception e) {
			 super.onStorageFailure(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onSuccess(ResponseModel model) {
			 super.onSuccess(model);
			 navigator.clearAll();
		 }

		 @Override
		 public void onOk(ResponseModel model) {
			 super.onOk(model);
			 navigator.clearAll();
		 }

		 @Override
		 public void onUnauthorized(String error, Exception e) {
			 super.onUnauthorized(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onPaymentRequired(String error, Exception e) {
			 super.onPaymentRequired(error, e);
			 view.onSendFailed();
		 }

		 @Override
		 public void onAccepted() {
			 super.onAccepted();
			 navigator.clearAll();
		 }

		 @Override
		 public void onNoContent() {
			 super.onNoContent();
			 navigator.clearAll();
		 }
	 }
 }
