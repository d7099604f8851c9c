/*
 * Wraps a ResponseBody so that reading it reports progress. Content type and length pass straight
 * through to the wrapped body. source() puts a ForwardingSource between the caller and the wrapped
 * source; it adds up the bytes read and calls the listener after every read. The buffered source
 * is built once and reused, so the running total lives with it.
 */
package com.mibedor.bellepos.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a download body and reports the bytes read so far and the total length as it is read.
 */
public class DownloadResponseBody extends ResponseBody {

    public interface ProgressListener {
        void update(long current, long length);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and kept, so every caller shares one source and one running total; a second
        // wrapper would restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks end of stream and is not added, but the listener is still
                    // called, so its last call carries the full total.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                    }
                    if (progressListener != null) {
                        // For example, 4096 of 8192 bytes read gives update(4096, 8192).
                        // contentLength can be -1 when the length is unknown, so a listener cannot
                        // always work out a fraction.
                        progressListener.update(totalBytesRead, responseBody.contentLength());
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
