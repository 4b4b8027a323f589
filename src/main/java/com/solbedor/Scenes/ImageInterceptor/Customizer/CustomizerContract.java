/*
 * Presenter operations for the customizer: uploading a list of images, resolving a file, and
 * starting or cancelling a background scaling task, plus the scaling callbacks it inherits.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import com.solbedor.Scenes.ImageInterceptor.ScalingCallback;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface CustomizerContract extends ScalingCallback
{
	void scaleImages(ArrayList<StoredImageModel> images);
	File getFile(String path);

    void startScalingTask(List<StoredImageModel> allImages);

	void cancelScaling();

}
