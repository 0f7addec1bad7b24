// Stand-in for the media-scan library's result (not served): one file a scan found.
package media.scan.core;

import java.io.File;

public class ScanResult {
    private final File file;

    public ScanResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
