// Plain stand-in for the unserved video transcoder library: no re-encoding; it writes the input unchanged to the
// output, reporting progress (0 to 1) as it goes and 1 when done.
package net.ypresto.androidtranscoder.engine;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class d_2 {
    private a_2 progressCallback;
    private FileDescriptor source;

    public void a(a_2 progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void a(FileDescriptor source) {
        this.source = source;
    }

    /** The strategy goes unused, since nothing is re-encoded. The source descriptor stays open: its owner closes it. */
    public void a(String outputPath, net.ypresto.androidtranscoder.format.a_2 formatStrategy) throws IOException {
        FileInputStream in = new FileInputStream(source);
        long size = in.getChannel().size(), done = 0;
        byte[] buffer = new byte[1 << 20];
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Needs a callback set; the library's engine skips reporting without one.
                progressCallback.a((double) done / size);
            }
        }
        progressCallback.a(1.0);
    }

    public interface a_2 {
        void a(double progress);
    }
}
