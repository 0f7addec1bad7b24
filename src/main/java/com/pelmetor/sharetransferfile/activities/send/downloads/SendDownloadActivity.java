/*
 * Lists downloaded files so the user can pick some to send. onCreate builds a DownloadAdapter over
 * the items list that this activity owns, shows the progress bar, and asks MediaQueryHandler for
 * downloads. The callback refills that same list, refreshes the adapter, hides the progress bar
 * and shows the empty view when nothing was found. Item taps open the file, and checkbox changes
 * add or remove the item in SelectionManager and then refresh the total through updateTotalFiles.
 */
package com.pelmetor.sharetransferfile.activities.send.downloads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.files.core.FileBrowser;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.media.MediaQueryHandler;

import java.io.File;
import java.util.ArrayList;

public class SendDownloadActivity extends BaseSendActivity implements DownloadAdapter.ItemListener {

    RecyclerView downloadRecyclerView;
    ArrayList<MediaItem> items;
    DownloadAdapter adapter;
    ProgressBar progressBar;
    TextView titleView;
    TextView emptyView;
    String type;
    private FileBrowser fileManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra("type");

        fileManager = new FileBrowser(getApplicationContext());
        items = new ArrayList<>();

        downloadRecyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(com.facebook.ads.R.id.progressBar);
        titleView = findViewById(R.id.tvTitleBar);
        emptyView = findViewById(R.id.tvEmpty);

        // The adapter keeps this list by reference, so later loads must change its contents in
        // place rather than assign a new list.
        adapter = new DownloadAdapter(this, items, this);
        downloadRecyclerView.setAdapter(adapter);
        downloadRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        downloadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        progressBar.setVisibility(View.VISIBLE);

        MediaQueryHandler mediaQueryHandler = new MediaQueryHandler(this, getContentResolver(), new MediaQueryHandler.MediaQueryCallback() {
            @Override
            public void onFilesLoaded(ArrayList<MediaItem> files) {
                // Clearing and refilling in place keeps the adapter and the click handlers, which
                // both index into items, looking at the same data.
                items.clear();
                items.addAll(files);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // An empty result, for example zero downloads, leaves an empty list and shows the
                // empty-state text.
                emptyView.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        titleView.setText(getString(R.string.category_download));
        mediaQueryHandler.queryDownloads();
    }

    @Override
    public void setContentLayout() {
        // The recycler, progress bar, title and empty-text views looked up in onCreate come from
        // this layout.
        setContentView(R.layout.activity_send_zips);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebinding every row makes the checkboxes read SelectionManager again, in case the
        // selection changed while another screen was showing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedMediaPaths) {

    }

    @Override
    public void onItemClick(View view, int position) {
        MediaItem item = items.get(position);
        openFile(new File(item.getPath()));
    }

    @Override
    public void onItemChecked(View view, int position, boolean isChecked) {
        // The selection stores the MediaItem object from the list, the same object the adapter
        // passes to contains when it binds the row.
        SelectionManager.setSelected(items.get(position), isChecked);
        updateTotalFiles();
    }

}
