/*
 * Shows received image files in a three-column grid and opens one when its cell is tapped.
 * onCreate builds the RecyclerView with a ReceivedImagesAdapter that holds the same list object as
 * receivedFiles. It then refills that list from FileBrowser for the received category and image
 * type, and calls notifyDataSetChanged so the grid redraws. A tap reaches onItemClick with the
 * cell position, which indexes back into that shared list to pick the file handed to openFile.
 */
package com.pelmetor.sharetransferfile.activities.received_files.images;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.files.core.FileBrowser;
import com.guo.duoduo.common.config.FileCategory;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

public class ReceivedImagesActivity extends BaseActivity implements ReceivedImagesAdapter.ImageClickListener {

    /**
     * The adapter keeps this very list rather than a copy, so any change here must be followed by
     * a notify call on the adapter for the grid to match.
     */
    private ArrayList<File> receivedFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private ReceivedImagesAdapter adapter = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_images);
        recyclerView = findViewById(R.id.recycler);
        adapter = new ReceivedImagesAdapter(this, receivedFiles, this);
        recyclerView.setAdapter(adapter);
        // Three cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // get file from local storage and show it on recyclerView
        FileBrowser fileBrowser = new FileBrowser(this);
        // Clearing first keeps entries from doubling if this load runs again on the same list.
        receivedFiles.clear();
        receivedFiles.addAll(fileBrowser.getFiles(FileCategory.RECEIVED, FilePathUtils.IMAGE));
        adapter.notifyDataSetChanged();

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is the one the adapter recorded when it bound the cell, so it matches this
        // list only while the list is unchanged since that bind.
        openFile(receivedFiles.get(position));
    }

    @Override
    public void onFilesDeleted(ArrayList<String> filePaths) {

    }
}
