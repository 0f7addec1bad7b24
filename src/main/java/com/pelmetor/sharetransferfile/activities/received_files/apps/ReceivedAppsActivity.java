/*
 * Lists APK files found under the receive path and opens the one the user taps. loadReceivedApps
 * builds two lists in the same order, the File objects and the AppItem rows shown by AppsAdapter,
 * so a tapped adapter position indexes both. The adapter holds the items list itself, so filling
 * it and then calling notifyDataSetChanged is what refreshes the screen.
 */
package com.pelmetor.sharetransferfile.activities.received_files.apps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.files.core.FileBrowser;
import com.guo.duoduo.transfer.config.Constants;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.model.AppItem;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReceivedAppsActivity extends BaseActivity implements AppsAdapter.OnAppClickListener {
    RecyclerView appList;
    AppsAdapter adapter;
    ArrayList<AppItem> items;
    /**
     * Kept in step with items: entry i here is the file behind row i.
     */
    List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_apps);

        items = new ArrayList<>();
        appList = findViewById(R.id.recycler);

        adapter = new AppsAdapter(this, items, this);
        appList.setAdapter(adapter);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setItemAnimator(new DefaultItemAnimator());

        // Loading runs after the adapter is attached, so the final notifyDataSetChanged refreshes
        // the list on screen.
        loadReceivedApps();

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onFilesDeleted(ArrayList<String> path) {

    }

    @Override
    public void onItemClick(View v, int pos) {

        Log.d(className, "onAppClick: " + pos);
        // pos comes straight from the adapter, so this relies on files and items having the same
        // order and length.
        File file = files.get(pos);
        if (file != null) {
            Log.d(className, "onAppClick: " + file.getPath());

            openFile(file);
        }
    }

    private void loadReceivedApps() {
        files.clear();
        FileBrowser fileBrowser = new FileBrowser(this);
        // Only files matching FilePathUtils.APK_EXTENSIONS under Constants.RECEIVE_PATH are kept;
        // the list is cleared first so it holds only the latest scan.
        files.addAll(fileBrowser.listFilesByCategory(Constants.RECEIVE_PATH, FilePathUtils.APK_EXTENSIONS));

        if (files != null) {
            for (File file : files) {
                AppItem appItem = new AppItem();
                appItem.setPath(file.getPath());
                appItem.setName(file.getName());
                appItem.setSize(file.length());
                items.add(appItem);
            }
        }

        adapter.notifyDataSetChanged();
    }
}
