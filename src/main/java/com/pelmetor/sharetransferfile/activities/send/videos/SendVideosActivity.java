/*
 * Lists device videos for sending, fed by a VideoQueryHandler over the content resolver. onCreate
 * wires the RecyclerView to a VideoListAdapter that shows the inherited selectedFiles list, then
 * starts the query. onVideosLoaded replaces that list's contents with the loaded videos, hides the
 * progress bar and shows the empty view when none came back. Row clicks open the video by its
 * path, and checks pass the row's MediaItem to SelectionManager.
 */
package com.pelmetor.sharetransferfile.activities.send.videos;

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
import com.pelmetor.sharetransferfile.media.VideoQueryHandler;

import java.io.File;
import java.util.ArrayList;

public class SendVideosActivity extends BaseSendActivity implements VideoListAdapter.VideoItemListener, VideoQueryHandler.VideoCallback {

    VideoListAdapter adapter;
    private TextView emptyView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rcvList = findViewById(R.id.recycler);
        progressBar = findViewById(com.facebook.ads.R.id.progressBar);
        emptyView = findViewById(R.id.tvEmpty);
        // The adapter keeps selectedFiles by reference, so onVideosLoaded has to change its
        // contents in place instead of assigning a new list.
        adapter = new VideoListAdapter(this, selectedFiles, this);
        rcvList.setAdapter(adapter);
        rcvList.setLayoutManager(new LinearLayoutManager(this));
        rcvList.setItemAnimator(new DefaultItemAnimator());
        // Query videos; the result comes back through onVideosLoaded
        VideoQueryHandler queryHandler = new VideoQueryHandler(getContentResolver(), this);
        queryHandler.queryAll();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_send_videos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds every row so each check state is read again from SelectionManager after another
        // activity returns.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        MediaItem item = selectedFiles.get(position);
        openFile(new File(item.getPath()));
    }

    @Override
    public void onItemChecked(View view, int position, boolean checked) {
        // Stores the loaded MediaItem itself, the same object bindItem later looks up, so the
        // check survives rebinding.
        SelectionManager.setSelected(selectedFiles.get(position), checked);
        updateTotalFiles();
    }

    @Override
    public void onVideosLoaded(ArrayList<MediaItem> videos) {
        progressBar.setVisibility(View.GONE);
        // Clears the list before adding, so a second load doesn't duplicate entries.
        selectedFiles.clear();
        selectedFiles.addAll(videos);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(videos.size() == 0 ? View.VISIBLE : View.GONE);
    }

}
