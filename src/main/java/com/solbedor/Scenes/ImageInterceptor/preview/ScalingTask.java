/*
 * Background task that calls the callback's onImageCaptured with the stored file on AsyncTask's
 * worker thread and returns null, with no follow-up step on the main thread.
 */
package com.solbedor.Scenes.ImageInterceptor.preview;

import android.os.AsyncTask;

import com.solbedor.Scenes.ImageInterceptor.ScalingPresenterApi;

import java.io.File;

public class ScalingTask extends AsyncTask<Object, Object, Object>
{

	private File file;

	private final ScalingPresenterApi callback;


	public ScalingTask(ScalingPresenterApi callback, File file)
	{
		this.callback = callback ;
		this.file = file;
	}

	@Override
	protected Object doInBackground(Object... voids)
	{
        callback.onImageCaptured(file);
        return null;
	}
}
