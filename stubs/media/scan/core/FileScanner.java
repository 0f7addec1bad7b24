// Stand-in for the media-scan library's scanner (not served): lists every file of shared storage,
// on the calling thread, and hands one ScanResult per file to the callback.
package media.scan.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {
    private boolean enabled;

    public FileScanner(Context context) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A disabled scanner reports an empty list. */
    public void scan(boolean includeHidden, ScanCallback callback) {
        ArrayList<ScanResult> results = new ArrayList<>();
        if (enabled) {
            List<File> files = new ArrayList<>();
            com.filescan.core.FileScanner.walk(Environment.getExternalStorageDirectory(), null, includeHidden, files);
            for (File file : files) {
                results.add(new ScanResult(file));
            }
        }
        callback.onScanFinished(results);
    }
}
