/*
 * Sends a file as an HTTP entity while reporting progress as a percentage. writeTo wraps the
 * target stream in an OutputStreamProgress, and that wrapper's callback asks getProgress for the
 * current percentage and passes it to the optional listener.
 */
package android.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * expand the FileEntity, so that the write progress is reported
 * to a listener while writing
 */
public class ProgressFileEntity extends FileEntity {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener progressListener;
    private OutputStreamProgress outstream;

    public ProgressFileEntity(File file, String contentType, ProgressListener progressListener) {
        super(file, contentType);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new wrapper is made on each writeTo call, so getProgress reflects only the most recent
        // write.
        this.outstream = new OutputStreamProgress(outstream, new OutputStreamProgress.OutputStreamProgressListener() {

            @Override
            public void onProgress() {
                if (progressListener != null) {
                    progressListener.onProgress(getProgress());
                }
            }
        });
        super.writeTo(this.outstream);
    }

    /**
     * get the progress processing
     */
    public int getProgress() {
        if (outstream == null) {
            return 0;
        }

        long contentLength = getContentLength();
        if (contentLength <= 0) {
            return 0;
        }

        long writedLength = outstream.getWrittenLength();
        // Multiplying by 100L before dividing keeps the math in long and avoids truncating to
        // zero; 250 of 1000 bytes gives 25.
        return (int) (100L * writedLength / contentLength);
    }
}
