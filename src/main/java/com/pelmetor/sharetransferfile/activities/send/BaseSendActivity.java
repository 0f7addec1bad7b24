package com.pelmetor.sharetransferfile.activities.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.util.file.FileSize;

import java.util.ArrayList;

/**
 * Base of the send screens: sets the subclass's layout, finds its list and keeps the count bar
 * (the size of the shared selection, and a button to review it) up to date.
 */
public abstract class BaseSendActivity extends BaseActivity {
    private static final int REQUEST_SELECTED_FILES = 120;

    public ArrayList<MediaItem> selectedFiles;
    public RecyclerView recyclerView, rcvList;
    private TextView countView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFiles = new ArrayList<>();
        setContentLayout();
        recyclerView = rcvList = findViewById(R.id.recycler);
        countView = findViewById(R.id.tvSelectedCount);
        View reviewButton = findViewById(R.id.btnSelectedFiles);
        if (reviewButton != null) {
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(BaseSendActivity.this, SelectedFilesActivity.class), REQUEST_SELECTED_FILES);
                }
            });
        }
        updateTotalFiles();
        requestInterstitialAd();
    }

    public abstract void setContentLayout();

    protected void requestInterstitialAd() {
        loadInterstitialAd(getString(R.string.admob_full));
    }

    /**
     * Shows how many files are selected and their total size, in the layout's count bar.
     */
    public void updateTotalFiles() {
        if (countView == null) {
            return;
        }
        long total = 0;
        for (MediaItem item : SelectionManager.getSelectedItems()) {
            total += item.getSize();
        }
        countView.setText(getString(R.string.send_selected_count, SelectionManager.getSelectedCount(), FileSize.formatBytes(total)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateTotalFiles();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> mediaList) {
        // Drops the listed rows whose files were deleted elsewhere.
        for (String path : mediaList) {
            MediaItem file = new MediaItem(path);
            if (selectedFiles.contains(file)) {
                int position = selectedFiles.indexOf(file);
                selectedFiles.remove(file);
                recyclerView.getAdapter().notifyItemRemoved(position);
            }
        }
    }
}
