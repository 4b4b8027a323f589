/*
 * Callbacks for cancelling, changing size or quality, and finishing a customization.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

public interface CustomizerCallback
{
	void onCancelled();
	void onSizeChanged(int globalSize);
	void onQualityChanged(int fileSize);
	void onFinished();
}
