/*
 * Wraps a request body so its upload can be observed. writeTo first reports the total length to
 * onBytesSent. It then streams the wrapped body through a counting sink that reports the running
 * byte total to onBytesReceived after each chunk. Length and type come straight from the wrapped
 * body.
 */
package com.solbedor.Network.request;

import java.io.IOException;

import com.solbedor.Network.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

class ProgressRequestBody extends RequestBody {

    protected ProgressSink sink;
    private RequestBody body;
    private ProgressListener progressListener;

    public ProgressRequestBody(RequestBody body, ProgressListener progressListener){
        this.body = body;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {

        progressListener.onBytesSent(contentLength());

        // A new sink is made for each writeTo, so a repeated write starts counting from zero
        // again.
        sink = new ProgressSink(bufferedSink);
        BufferedSink bufferedOutput = Okio.buffer(sink);
        body.writeTo(bufferedOutput);
        // The flush pushes bytes still held in bufferedOutput through the counting sink, so the
        // final total is reported before writeTo returns.
        bufferedOutput.flush();
    }

    protected final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            // Example: chunks of 8192 and 500 bytes report 8192, then 8692.
            bytesWritten += byteCount;
            progressListener.onBytesReceived(bytesWritten);
        }
    }
}
