/*
 * Callback reporting running byte totals sent and received.
 */
package com.solbedor.Network;

public interface ProgressListener {
    void onBytesSent(long totalBytesSent);

    void onBytesReceived(long totalBytesReceived);
}
