package com.pelmetor.sharetransferfile.activities.send.images;

/**
 * Callback when add data in fragment
 *
 *
 */

public interface FragmentToActivity {
    /**
     * Called after the selection changes so the host can refresh its count.
     */
    void onDataChanged();
}
