/*
 * Decorates an HTTP entity so that, while the body is written, every chunk passes through a
 * counting stream that reports the cumulative byte total to a ProgressListener.
 */
package cn.obrotec.sa.util.http;

import cn.obrotec.sa.util.http.progress.ProgressListener;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an upload's entity and tells the listener the running count of bytes written.
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {
    private final ProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            // The count starts at zero on each writeTo call, so writing the entity a second time
            // reports from zero again.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The chunk goes straight to the underlying stream instead of through super.
                // FilterOutputStream's default path would feed write(int) byte by byte and count
                // every byte a second time.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }
}
