/*
 * Screen for choosing installed apps to send. onCreate sets up the RecyclerView with an
 * AppsAdapter over the selectedFiles list and starts loadApps. loadApps builds and sorts the app
 * list on a worker thread and posts it as message 1 to MessageHandler. The handler, on the UI
 * thread, replaces the list's contents, refreshes the adapter and hides the progress bar. Checking
 * a row selects or deselects its app in SelectionManager and updates the totals; returning from
 * another activity redraws the rows so their boxes match the current selection.
 */
package com.pelmetor.sharetransferfile.activities.send.apps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.ads.R;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SendAppsActivity extends BaseSendActivity implements AppsAdapter.OnAppClickListener {

    AppsAdapter adapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread, so it runs on the UI thread's looper. It must
        // exist before loadApps starts, because the worker thread posts to it.
        handler = new MessageHandler(this);
        // The adapter keeps this exact list instance and the handler fills it in place, so
        // assigning a new list later would leave the adapter showing the old one.
        selectedFiles = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);

        // intializing
        adapter = new AppsAdapter(this, selectedFiles, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadApps();
    }

    @Override
    public void setContentLayout() {
        setContentView(com.pelmetor.filemanager.R.layout.activity_send_apps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The rows rebind and re-read SelectionManager, which picks up selections changed by the
        // screen that just closed.
        adapter.notifyDataSetChanged();
    }

    // Loads the installed apps in the background and notifies the handler when done
    private void loadApps(){
        new Thread(){
            @Override
            public void run() {
                // The apps are gathered in a list of their own; the handler puts them in the
                // adapter's list on the UI thread.
                ArrayList<MediaItem> apps = new ArrayList<>();

                // Loading runs here on the worker thread because it queries the PackageManager and
                // reads a file size for every app.
                AppInfoLoader appInfoLoader= new AppInfoLoader(SendAppsActivity.this);
                apps.addAll(appInfoLoader.loadInstalledApps());


                // sort by name
                Collections.sort(apps, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return ((MediaItem)o1).getName().compareToIgnoreCase(((MediaItem)o2).getName());
                    }
                });

                // Message.obtain takes a message from the pool, and the list travels in obj.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = apps;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onItemCheck(View view, int position, boolean isChecked) {
        // position indexes the same list the adapter shows, which the handler filled with the
        // loaded apps.
        MediaItem mediaItem = selectedFiles.get(position);
        // The status is set to 4 before the item is passed to SelectionManager.
        mediaItem.setStatus(4);
        SelectionManager.setSelected(mediaItem, isChecked);
        updateTotalFiles();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * The handler is static and holds only a WeakReference, so a pending message does not keep a
     * closed activity alive. A collected or finishing activity makes it ignore the message.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<SendAppsActivity> activityRef;

        public MessageHandler(SendAppsActivity activity) {
            activityRef = new WeakReference<SendAppsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SendAppsActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            // 1 is the only code sent; it marks the end of the app load and carries the apps.
            // Clearing first keeps a repeated load from duplicating entries.
            if (msg.what == 1) {
                activity.selectedFiles.clear();
                activity.selectedFiles.addAll((ArrayList<MediaItem>) msg.obj);
                activity.adapter.notifyDataSetChanged();
                // The progress bar is hidden only once the list has arrived.
                activity.progressBar.setVisibility(View.GONE);
            }

        }
    }

    private MessageHandler handler;
}
