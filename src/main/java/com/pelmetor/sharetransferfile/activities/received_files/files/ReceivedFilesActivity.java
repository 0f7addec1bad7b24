/*
 * Folder browser for received files, starting at the receive path. The path label's text is the
 * current directory, and showFiles both sets it and refills the list shared with FilesAdapter,
 * sorted by name. depth counts folders entered by tapping, so back climbs to the parent until
 * depth reaches zero and then leaves the screen. The label's popup menu jumps up one level or to
 * internal or external storage, and each jump resets depth.
 */
package com.pelmetor.sharetransferfile.activities.received_files.files;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.files.core.FileBrowser;
import com.util.file.FileSortOrder;
import com.guo.duoduo.transfer.config.Constants;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.activities.send.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceivedFilesActivity extends BaseActivity implements FilesAdapter.FileActionListener {

    TextView pathView;
    private RecyclerView fileList;
    private FilesAdapter adapter;
    private FileBrowser fileHelper;
    /**
     * Levels entered by tapping folders since the last jump; zero means back closes the screen.
     */
    private int depth = 0;
    /**
     * True after jumping to internal storage, false at start or after external; the menu offers
     * only the other storage.
     */
    private boolean isInternal = false;
    List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_received_file);

        fileHelper = new FileBrowser(getApplicationContext());
        pathView = findViewById(R.id.path);
        fileList = findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fileList.setLayoutManager(layoutManager);

        // The activity's own list is passed in, so showFiles changes what the adapter shows and
        // then only has to notify it.
        adapter = new FilesAdapter(getApplicationContext(), files);
        adapter.setListener(this);
        fileList.setAdapter(adapter);

        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathMenu();
            }
        });

        showFiles(Constants.RECEIVE_PATH);

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showPathMenu() {
        PopupMenu popupMenu = new PopupMenu(this, pathView);
        popupMenu.getMenuInflater().inflate(R.menu.path_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.go_internal).setVisible(!isInternal);
        popupMenu.getMenu().findItem(R.id.go_external).setVisible(isInternal);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.go_up: {
                        String path = parentPath();
                        // Going up resets depth, so the next back press leaves the screen: two
                        // folders deep, go up, then back finishes.
                        depth = 0;
                        showFiles(path);
                    }
                    break;
                    case R.id.go_internal:
                        depth = 0;
                        showFiles(fileHelper.getInternalPath());
                        isInternal = true;
                        break;
                    case R.id.go_external:
                        depth = 0;
                        showFiles(fileHelper.getExternalPath());
                        isInternal = false;
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onFilesDeleted(ArrayList<String> path) {

    }

    private void showFiles(String path) {
        Log.d(className, "showFiles: " + path);
        pathView.setText(path);
        files.clear();
        // If listFiles throws NullPointerException, the trace is printed and the list stays empty,
        // so that path shows an empty screen.
        try {
            files.addAll(fileHelper.listFiles(path));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (files != null) {
            // Sorted with the NAME comparator from FileSortOrder, so the row order does not depend
            // on what listFiles returns.
            Collections.sort(files, FileSortOrder.NAME.getComparator());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(File file) {
        if (file.isDirectory()) {
            // depth is raised before showing the folder so one later back press returns here.
            depth++;
            showFiles(file.getAbsolutePath());
        } else {
            Log.d(className, "onClick: " + file.getPath());

            openFile(file);

        }
    }

    @Override
    public void onLongClick(File item) {

    }

    @Override
    public void onBackPressed() {
        // Example: after tapping into /r/a then /r/a/b, depth is 2; back shows /r/a with depth 1,
        // back again shows /r with depth 0, and a third back closes the screen.
        if (depth > 0) {
            String path = parentPath();
            depth--;
            showFiles(path);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The label text doubles as the current directory, so anything that changes it changes where
     * going up and back lead.
     */
    private String currentPath() {
        return pathView.getText().toString();
    }

    /**
     * Returns the text before the last separator, e.g. "/a/b/c" gives "/a/b" and "/x" gives "/".
     * With no separator, it shows a message and keeps the current path.
     */
    private String parentPath() {
        String path = currentPath();
        int end = path.lastIndexOf(File.separator);
        if (end < 0) {
            FileUtils.showMessage("Can't go anymore", fileList);
            return currentPath();
        }
        return end == 0 ? File.separator : path.substring(0, end);
    }
}
