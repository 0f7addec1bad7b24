/*
 * A picker that lists audio files and lets the user check them into the shared selection. The
 * inherited selectedFiles list holds every loaded audio item, not just the checked ones, and the
 * adapter reads that same list, so it is refilled in place when AudioQueryHandler2 delivers
 * results. Checks go to SelectionManager and refresh the selection count; a tap on the icon opens
 * the file.
 */
package com.pelmetor.sharetransferfile.activities.send.musics;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.media.AudioQueryHandler2;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists every audio file from the media store, newest first. The inherited selectedFiles list is
 * the adapter's data; checks go to SelectionManager.
 */
public class SendMusicsActivity extends BaseSendActivity implements MusicAdapter.MusicItemListener, AudioQueryHandler2.AudioCallback {

    MusicAdapter adapter;
    private TextView emptyView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.tvEmpty);
        // The adapter reads selectedFiles directly, so that list must stay the same object for the
        // activity's life.
        adapter = new MusicAdapter(this, selectedFiles, this);
        rcvList.setAdapter(adapter);
        rcvList.setLayoutManager(new LinearLayoutManager(this));
        rcvList.setItemAnimator(new DefaultItemAnimator());
        // Results come back through onAudiosLoaded; until then the progress bar shows.
        new AudioQueryHandler2(getContentResolver(), this).queryAll();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_send_musics);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check states are read from SelectionManager on bind, so a full redraw picks up selection
        // changes made while another activity was in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes selectedFiles, the adapter's list.
        openFile(new File(selectedFiles.get(position).getPath()));
    }

    @Override
    public void onItemChecked(View view, int position, boolean checked) {
        // Writes the check to the shared selection, then refreshes the count.
        SelectionManager.setSelected(selectedFiles.get(position), checked);
        updateTotalFiles();
    }

    @Override
    public void onAudiosLoaded(ArrayList<MediaItem> audios) {
        progressBar.setVisibility(View.GONE);
        // Cleared and refilled rather than reassigned, so the adapter keeps seeing the same list.
        selectedFiles.clear();
        selectedFiles.addAll(audios);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(audios.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
