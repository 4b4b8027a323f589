/*
 * Callback contract for receiving a server result as text, a numeric code, a flag, a
 * configuration, or nothing.
 */
package com.solbedor.Network.Response;

import com.solbedor.Network.Model.ConfigurationModel;

public interface ResponseListener
{
    void onTextReceived(String payload);

    void onCodeReceived(int code);

    void onFlagReceived(boolean b);

    void onConfigurationReceived(ConfigurationModel configuration);

    void onEmpty();
}
