// Stand-in for the media-scan library's callback (not served): receives the files one scan found.
package media.scan.core;

import java.util.ArrayList;

public interface ScanCallback {
    void onScanFinished(ArrayList<ScanResult> results);
}
