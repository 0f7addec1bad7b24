/*
 * Browses the device's storage so the user can pick files or folders to send. onCreate wires a
 * FileAdapter to the files list and loads the external storage root. loadDirectory writes the path
 * into pathView, refills that shared list sorted by name, and refreshes the adapter. The text in
 * pathView is the only record of the current directory, and parentPath works out the parent from
 * it. Opening a folder goes one level deeper, and Back goes up while depth is above zero and
 * otherwise leaves the screen. Checking an entry records MediaItems in SelectionManager, and a
 * checked folder also records each entry listed inside it.
 */
package com.pelmetor.sharetransferfile.activities.send.files;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.R;
import com.files.core.FileBrowser;
import com.util.file.FileSortOrder;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendFileActivity extends BaseSendActivity implements FileAdapter.FileActionListener {

    TextView pathView;
    private FileAdapter adapter;
    private RecyclerView fileRecyclerView;
    private FileBrowser fileManager;
    private ProgressBar progressBar;
    /**
     * Only onFileClick raises depth and only onBackPressed lowers it. go_up and the switches to
     * internal or external storage reset it to 0.
     */
    private int depth = 0;
    private boolean showingInternal = false;
    /**
     * Shared by reference with the adapter, so loadDirectory changes it in place and never
     * replaces it.
     */
    List<File> files = new ArrayList<>();
    private static final String cipherKeyA = "<cipher-key-a>";
    private static final String cipherKeyB = "<cipher-key-b>";

    private static final byte cipherIv[] = "0000111100001111".getBytes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = findViewById(R.id.progressBar);
        fileManager = new FileBrowser(getApplicationContext());
        pathView = findViewById(com.pelmetor.filemanager.R.id.path);
        fileRecyclerView = findViewById(com.pelmetor.filemanager.R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        fileRecyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter(getApplicationContext(), files);
        adapter.setListener(this);
        fileRecyclerView.setAdapter(adapter);
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathMenu();
            }
        });
        // Starts on the external path, which matches showingInternal being false.
        loadDirectory(fileManager.getExternalPath());
    }

    private void showPathMenu() {
        PopupMenu menu = new PopupMenu(this, pathView);
        menu.getMenuInflater().inflate(com.pelmetor.filemanager.R.menu.path_menu, menu.getMenu());
        // Only the storage switch for the side not being shown is offered, according to
        // showingInternal.
        menu.getMenu().findItem(com.pelmetor.filemanager.R.id.go_internal).setVisible(!showingInternal);
        menu.getMenu().findItem(com.pelmetor.filemanager.R.id.go_external).setVisible(showingInternal);
        menu.show();

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == com.pelmetor.filemanager.R.id.go_up) {
                    // The parent is worked out before loadDirectory replaces the path text it is
                    // read from.
                    String parent = parentPath();
                    // With depth at 0, the next Back leaves the activity instead of climbing
                    // further.
                    depth = 0;
                    loadDirectory(parent);
                } else if (id == com.pelmetor.filemanager.R.id.go_internal) {
                    depth = 0;
                    loadDirectory(fileManager.getInternalPath());
                    // The flag is updated after loading, so the next showPathMenu offers the
                    // switch back to external storage.
                    showingInternal = true;
                } else if (id == com.pelmetor.filemanager.R.id.go_external) {
                    depth = 0;
                    loadDirectory(fileManager.getExternalPath());
                    showingInternal = false;
                }
                return true;
            }
        });
    }

    private void loadDirectory(String path) {
        // The path text is written first because it is the state that currentPath and parentPath
        // read later.
        pathView.setText(path);
        files.clear();
        try {
            // If the listing is null, addAll throws a NullPointerException, which is caught here,
            // so the directory then shows as empty.
            files.addAll(fileManager.listFiles(path));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (files != null) {
            Collections.sort(files, FileSortOrder.NAME.getComparator());
        }
        adapter.notifyDataSetChanged();
        // The progress bar only matters for the first load; once hidden it stays hidden.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setContentLayout() {
        setContentView(com.pelmetor.filemanager.R.layout.activity_send_file);
    }

    @Override
    public void onFileClick(File file) {
        if (file.isDirectory()) {
            // Example: from the external root, opening Download sets depth to 1, and one Back
            // returns to the root with depth 0; the next Back leaves the activity.
            depth++;
            loadDirectory(file.getAbsolutePath());
        } else {
            openFile(file);
        }
    }

    @Override
    public void onBackPressed() {
        if (depth > 0) {
            String parent = parentPath();
            depth--;
            loadDirectory(parent);
        } else {
            super.onBackPressed();
        }
    }

    private String currentPath() {
        return pathView.getText().toString();
    }

    /**
     * Drops the last segment, e.g. "/storage/emulated/0/Download" becomes "/storage/emulated/0"
     * and "/storage" becomes "/". With no separator it shows a message and returns the path
     * unchanged.
     */
    private String parentPath() {
        String path = currentPath();
        int index = path.lastIndexOf(File.separator);
        if (index < 0) {
            FileUtils.showMessage("Can't go anymore", fileRecyclerView);
            return currentPath();
        }
        return index == 0 ? File.separator : path.substring(0, index);
    }

    @Override
    public void onFileLongClick(File file) {

    }

    @Override
    public void onFileChecked(File file, boolean isChecked) {
        // A MediaItem for the tapped entry itself, whether it is a file or a folder.
        MediaItem mediaItem = new MediaItem();
        mediaItem.setName(file.getName());
        mediaItem.setPath(file.getPath());
        if (file.isDirectory()) {
            // Each entry from listDirectory is selected or cleared one by one with its size and
            // type; a null listing skips this step and only the folder itself is recorded.
            List<File> list = fileManager.listDirectory(file.getAbsolutePath());
            if (list != null) {
                for (File entry : list) {
                    MediaItem entryItem = new MediaItem();
                    entryItem.setName(entry.getName());
                    entryItem.setPath(entry.getPath());
                    entryItem.setSize(entry.length());
                    // Type codes are 0 for other, 2 for video, 1 for image, 3 for audio and 4 for
                    // APK; the checks run in that order and the first match wins.
                    entryItem.setType(0);

                    if (FilePathUtils.isVideo(entry.getPath())) {
                        entryItem.setType(2);
                    } else if (FilePathUtils.isImage(entry.getPath())) {
                        entryItem.setType(1);
                    } else if (FilePathUtils.isAudio(entry.getPath())) {
                        entryItem.setType(3);
                    } else if (FilePathUtils.isApk(entry.getPath())) {
                        entryItem.setType(4);
                    }
                    SelectionManager.setSelected(entryItem, isChecked);
                }
            }
        } else {
            // A single file gets its size and a type code, using the same checks and order as the
            // folder entries above.
            mediaItem.setSize(file.length());
            mediaItem.setType(0);
            if (FilePathUtils.isVideo(file.getPath())) {
                mediaItem.setType(2);
            } else if (FilePathUtils.isImage(file.getPath())) {
                mediaItem.setType(1);
            } else if (FilePathUtils.isAudio(file.getPath())) {
                mediaItem.setType(3);
            } else if (FilePathUtils.isApk(file.getPath())) {
                mediaItem.setType(4);
            }
        }
        // A folder's own item is recorded as well, without a size or type; after that the total is
        // refreshed.
        SelectionManager.setSelected(mediaItem, isChecked);
        updateTotalFiles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinding the rows makes each checkbox read SelectionManager again when this screen
        // comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedMediaPaths) {

    }
}
