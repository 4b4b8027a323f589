/*
 * Calls the details fragment makes on its presenter: read, delete, fetch logo, request or show
 * Aztec code.
 */
package com.solbedor.Scenes.ConfigurationDetails;

import com.solbedor.Network.Model.ConfigurationModel;

public interface PresenterActions {
	void downloadLogo(String customLogo);

	ConfigurationModel getConfiguration(String configId);

	void deleteConfiguration(String configId);

	void showAztecCode(String base64Code);

	void requestAztecCode();
}
