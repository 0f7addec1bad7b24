/*
 * Lists received audio files in a single vertical column and opens the one whose thumbnail is
 * tapped. onCreate wires a ReceivedMusicsAdapter to the same receivedFiles list that it then fills
 * from FileBrowser for the received category and music type. Because the adapter reads that list
 * directly, notifyDataSetChanged is what makes the loaded files appear. onItemClick maps the
 * tapped position back into that list and passes the file to openFile.
 */
package com.pelmetor.sharetransferfile.activities.received_files.musics;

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

public class ReceivedMusicsActivity extends BaseActivity implements ReceivedMusicsAdapter.MusicClickListener {
    private ArrayList<File> receivedFiles = new ArrayList<File>();
    private RecyclerView recyclerView;
    private ReceivedMusicsAdapter adapter = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the recycler and ibtBack views looked up below.
        setContentView(R.layout.activity_received_videos);

        recyclerView = findViewById(R.id.recycler);
        adapter = new ReceivedMusicsAdapter(this, receivedFiles, this);
        recyclerView.setAdapter(adapter);
        // One row per file, stacked vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        FileBrowser fileBrowser = new FileBrowser(this);
        // Cleared before filling so a repeated load does not duplicate rows.
        receivedFiles.clear();
        receivedFiles.addAll(fileBrowser.getFiles(FileCategory.RECEIVED, FilePathUtils.MUSIC));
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
        // The position indexes the same list the adapter reads, as recorded when the row was
        // bound.
        openFile(receivedFiles.get(position));
    }

    @Override
    public void onFilesDeleted(ArrayList<String> filePaths) {

    }
}
