/*
 * Wraps another stream and passes every write, flush and close on to it. Each write adds its byte
 * count to a running total, then calls the listener. The listener gets no arguments, so it reads
 * the total back through getWrittenLength(). The single-argument write(byte[]) of OutputStream
 * goes through the three-argument form, so it is counted once.
 */
package android.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes through to the stream given, counts the bytes written and tells the listener after each
 * write.
 */
public class OutputStreamProgress extends OutputStream {

    public interface OutputStreamProgressListener {
        void onProgress();
    }

    private final OutputStream outstream;
    private final OutputStreamProgressListener listener;
    /**
     * Counts bytes handed to the wrapped stream since construction; a write that throws leaves it
     * unchanged.
     */
    private long writtenLength = 0;

    public OutputStreamProgress(OutputStream outstream, OutputStreamProgressListener listener) {
        this.outstream = outstream;
        this.listener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        outstream.write(b);
        writtenLength++;
        // The listener runs after the total is updated, so it sees the new count.
        listener.onProgress();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        outstream.write(b, off, len);
        // Adds len rather than the array length: writing 10 bytes from offset 5 of a 100-byte
        // array adds 10.
        writtenLength += len;
        listener.onProgress();
    }

    @Override
    public void flush() throws IOException {
        outstream.flush();
    }

    @Override
    public void close() throws IOException {
        outstream.close();
    }

    public long getWrittenLength() {
        return writtenLength;
    }
}
