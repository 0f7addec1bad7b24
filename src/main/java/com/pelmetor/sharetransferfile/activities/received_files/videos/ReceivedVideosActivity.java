/*
 * Lists received video files in one vertical column and opens the tapped one. onCreate creates
 * receivedFiles and hands that same list to a ReceivedVideosAdapter. It then fills the list from
 * FileBrowser for the received category and video type, and calls notifyDataSetChanged so the rows
 * appear. onItemClick indexes the tapped position into that list and passes the file to openFile.
 */
package com.pelmetor.sharetransferfile.activities.received_files.videos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.files.core.FileBrowser;
import com.guo.duoduo.common.config.FileCategory;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

public class ReceivedVideosActivity extends BaseActivity implements ReceivedVideosAdapter.VideoClickListener {

    RecyclerView recyclerView;
    /**
     * Created in onCreate, so it is null before then; the adapter reads this same object rather
     * than a copy.
     */
    ArrayList<File> receivedFiles;
    ReceivedVideosAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_videos);

        receivedFiles = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        adapter = new ReceivedVideosAdapter(this, receivedFiles, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        FileBrowser fileBrowser = new FileBrowser(this);
        // Clearing before addAll keeps a second load from duplicating rows.
        receivedFiles.clear();
        receivedFiles.addAll(fileBrowser.getFiles(FileCategory.RECEIVED, FilePathUtils.VIDEO));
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
        // The position was recorded when the row was bound, so it matches only while the list is
        // unchanged since.
        openFile(receivedFiles.get(position));
    }

    @Override
    public void onFilesDeleted(ArrayList<String> filePaths) {

    }

}
