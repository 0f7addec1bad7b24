/*
 * Lists one folder and runs the file operations started from it. showDirectory starts a
 * DirectoryScanner, which posts progress and then results to the main-thread handler. The handler
 * fills the items list that FileAdapter draws. Taps, Back and the long-press menu call
 * showDirectory again or start a task through runTask on a worker thread. The tasks then trigger
 * refresh through the FileListFragment broadcast. The scanner and any queued messages are dropped
 * in onDestroyView, so no result reaches views that are gone.
 */
package com.pelmetor.filemanager.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.android.browse.DirectoryScanner;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.android.util.Clipboard;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.fileoperation.CopyTask;
import com.pelmetor.filemanager.mvvm.fileoperation.CreateFolderTask;
import com.pelmetor.filemanager.mvvm.fileoperation.ExtractTask;
import com.pelmetor.filemanager.mvvm.fileoperation.MoveTask;
import com.pelmetor.filemanager.mvvm.fileoperation.RenameTask;
import com.pelmetor.filemanager.mvvm.fileoperation.Task;
import com.pelmetor.filemanager.mvvm.fileoperation.TaskExecutorFactory;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.ScanResult;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress.ProgressNotifierFactory;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CopyRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CreateFolderRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.ExtractRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.MoveRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.RenameRequest;
import com.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The storage browser: lists one folder (argument "org.openintents.extra.DIR_PATH"), folders
 * first, with the sort and hidden-file settings applied. A tap enters a folder or opens a file,
 * Back goes up, a long press offers Rename and, for zip archives, Extract. It also pastes the
 * clipboard into the shown folder and creates folders there.
 */
public class FileFragment extends FileListFragment {
    /**
     * Argument key for the folder to show first; without it the external storage root is used.
     */
    public static final String EXTRA_DIR_PATH = "org.openintents.extra.DIR_PATH";

    /**
     * The folder now shown; showDirectory replaces it and the broadcast receiver compares against
     * it.
     */
    private File directory;
    /**
     * The running or last scan; kept so a new scan or the end of the view can cancel it.
     */
    private DirectoryScanner scanner;
    /**
     * Read by the adapter and changed only in the handler, so both stay on the main thread.
     */
    private final List<FileItem> items = new ArrayList<>();
    private FileAdapter adapter;
    private TextView pathView;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Bound to the main looper so the scanner's messages can touch views from here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages carry the count done in arg1 and the total in arg2, e.g. arg1 40
            // and arg2 200 fill a fifth of the bar.
            if (msg.what == DirectoryScanner.MSG_PROGRESS) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(msg.arg2);
                progressBar.setProgress(msg.arg1);
            } else if (msg.what == DirectoryScanner.MSG_RESULTS) {
                // Root folders, then folders, then matching files are appended in this order,
                // which puts folders before files.
                ScanResult result = (ScanResult) msg.obj;
                items.clear();
                items.addAll(result.rootFolders);
                items.addAll(result.folders);
                items.addAll(result.matchingFiles);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // The empty label is shown only once a scan has ended with nothing.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    public FileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments or the path may be missing; both fall back to the external storage directory.
        String path = getArguments() != null ? getArguments().getString(EXTRA_DIR_PATH) : null;
        directory = new File(path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pathView = view.findViewById(R.id.tvPath);
        emptyView = view.findViewById(R.id.tvEmpty);
        progressBar = view.findViewById(R.id.progressBar);
        ListView listView = view.findViewById(R.id.lvFiles);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                FileItem item = items.get(position);
                // The folder test runs at tap time, so an entry whose file changed type since the
                // scan is handled as it is now.
                if (item.getFile().isDirectory()) {
                    showDirectory(item.getFile());
                } else {
                    FileUriProvider.openFileItem(item, getActivity());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                // Returning true consumes the long press, so no normal tap follows.
                showItemMenu(row, items.get(position));
                return true;
            }
        });
        view.findViewById(R.id.btnNewFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts empty; the new folder is made inside the folder shown when the
                // name is confirmed.
                askName(R.string.browser_new_folder, "", new NameListener() {
                    @Override
                    public void onName(String name) {
                        runTask(new CreateFolderTask(getActivity()),
                                new CreateFolderRequest(new File(directory, name)));
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also on coming back from Settings, so a changed sort or hidden-file setting applies.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Cancels the scan and clears the handler queue before the views go, so no queued result
        // reaches progressBar or the adapter afterwards.
        if (scanner != null) {
            scanner.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected File getDirectory() {
        return directory;
    }

    @Override
    protected void refresh() {
        showDirectory(directory);
    }

    /**
     * Every folder change goes through here: it cancels the previous scan and updates directory
     * and the path text. It then shows an indeterminate bar until the first progress message
     * arrives.
     */
    private void showDirectory(File dir) {
        if (scanner != null) {
            scanner.cancel();
        }
        directory = dir;
        pathView.setText(dir.getAbsolutePath());
        emptyView.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The MIME table comes from the application, which loads it once at start.
        scanner = new DirectoryScanner(dir, getActivity(), handler,
                ((FileManagerApplication) getActivity().getApplication()).getMimeTypes(),
                "", "", true, false);
        scanner.start();
    }

    /**
     * Goes up one folder; false at the file system root, where Back is left to the activity.
     */
    public boolean handleBackPressed() {
        // getParentFile returns null for a root such as "/", so Back stops there.
        File parent = directory.getParentFile();
        if (parent == null) {
            return false;
        }
        showDirectory(parent);
        return true;
    }

    /**
     * Moves (after a cut) or copies the clipboard's files into the shown folder. A cut empties the
     * clipboard; an empty clipboard does nothing.
     */
    public void paste() {
        // The clipboard is one per process, so a cut or copy made anywhere in the app can be
        // pasted here.
        Clipboard clipboard = ((FileManagerApplication) getActivity().getApplication()).getClipboard();
        if (!clipboard.hasContent()) {
            return;
        }
        // getItems returns a copy, so clearing the clipboard below does not empty the list handed
        // to the move.
        List<FileItem> files = clipboard.getItems();
        if (clipboard.isCut()) {
            // The clipboard is emptied before the move starts, so a second paste cannot move the
            // same files again.
            clipboard.clear();
            runTask(new MoveTask(getActivity(), ProgressNotifierFactory.create()),
                    new MoveRequest(files, directory));
        } else {
            runTask(new CopyTask(getActivity(), ProgressNotifierFactory.create()),
                    CopyRequest.create(files, directory));
        }
    }

    private void showItemMenu(View row, final FileItem item) {
        PopupMenu menu = new PopupMenu(getActivity(), row);
        menu.inflate(R.menu.file_item_menu);
        // Extract is offered only for files that FileUtils.isZipFile accepts.
        menu.getMenu().findItem(R.id.menu_extract).setVisible(FileUtils.isZipFile(item.getFile()));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The file is read when a menu entry is picked, from the item of the long press.
                final File file = item.getFile();
                if (menuItem.getItemId() == R.id.menu_rename) {
                    askName(R.string.browser_rename, item.getName(), new NameListener() {
                        @Override
                        public void onName(String name) {
                            // The new file keeps the old parent folder, so a rename never moves a
                            // file: "/sdcard/a.txt" renamed "b.txt" becomes "/sdcard/b.txt".
                            runTask(new RenameTask(getActivity(), new ResultNotifier(getActivity())),
                                    new RenameRequest(file, new File(file.getParentFile(), name)));
                        }
                    });
                } else if (menuItem.getItemId() == R.id.menu_extract) {
                    // Into a folder beside the archive, named after it.
                    runTask(new ExtractTask(getActivity()), new ExtractRequest(
                            Collections.singletonList(item),
                            new File(file.getParentFile(), FileUtils.getNameWithoutExtension(file))));
                }
                return true;
            }
        });
        menu.show();
    }

    private void askName(int title, String name, final NameListener listener) {
        final EditText nameEdit = new EditText(getActivity());
        // A fixed id on the field of this dialog.
        nameEdit.setId(R.id.edtName);
        nameEdit.setSingleLine();
        nameEdit.setText(name);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(nameEdit)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces around the name are dropped; a name that is blank afterwards
                        // closes the dialog without calling the listener.
                        String newName = nameEdit.getText().toString().trim();
                        if (!newName.isEmpty()) {
                            listener.onName(newName);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * File operations run off the main thread; they report and refresh the lists themselves.
     */
    private <T extends Task.Request> void runTask(final Task<T> task, final T request) {
        // The activity is read here on the main thread; the worker uses this reference and never
        // calls getActivity itself.
        final Context context = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskExecutorFactory.createExecutor(context).run(task, request);
            }
        }).start();
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FileItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change when a rescan reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set again for each position.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
            }
            FileItem item = items.get(position);
            ImageView icon = row.findViewById(R.id.icon);
            // The type icon is set first, then the view goes to ThumbnailLoader, so a reused row
            // never keeps another file's picture.
            icon.setImageDrawable(item.getIcon());
            ThumbnailLoader.displayFile(item, icon);
            ((TextView) row.findViewById(R.id.name)).setText(item.getName());
            TextView detail = row.findViewById(R.id.date);
            // Folders show only the detail text; files add two spaces and the size, e.g. the
            // detail, then "  1.2 MB".
            if (item.getFile().isDirectory()) {
                detail.setText(item.getDetail(parent.getContext()));
            } else {
                detail.setText(item.getDetail(parent.getContext()) + "  "
                        + item.getSizeText(parent.getContext(), false));
            }
            return row;
        }
    }
}
