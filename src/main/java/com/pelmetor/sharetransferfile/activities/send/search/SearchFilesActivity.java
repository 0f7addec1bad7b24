/*
 * Lets the user search the file tree under FileBrowser's root for a name and pick hits for
 * sending. Two paths fill the results list, which the adapter holds by reference. A TextWatcher
 * debounces edits with a Timer and searches 1000 ms after the last change. A SearchTask, started
 * by the keyboard's search action or the cancel button, lowercases the query and blocks touches
 * while it runs. Both paths replace the list contents on the UI thread, notify the adapter and
 * toggle the empty view. Checked rows become MediaItems in SelectionManager, and onFilesDeleted
 * removes the rows for deleted paths one by one.
 */
package com.pelmetor.sharetransferfile.activities.send.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.files.core.FileBrowser;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFilesActivity extends BaseSendActivity implements FileListAdapter.FileActionListener {
    FileListAdapter adapter;
    ImageView cancelButton;
    FileBrowser searcher;
    TextInputEditText searchEdit;
    TextView emptyView;
    ProgressBar progressBar;
    /**
     * The single list shared with the adapter. It is only cleared, refilled or trimmed, never
     * reassigned, so the adapter keeps seeing the current contents.
     */
    List<File> results = new ArrayList();
    /**
     * Lowercased search text, set on the UI thread just before a SearchTask starts and read by its
     * doInBackground on the worker thread.
     */
    String query;
    /**
     * Timer for the most recent edit. It is replaced on every afterTextChanged, so only the newest
     * one can still be cancelled.
     */
    private Timer searchTimer;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Android calls onTextChanged before afterTextChanged for the same edit, so the
            // pending search from the previous keystroke is cancelled before a new one is
            // scheduled. Typing three letters quickly leaves only the third timer running; a task
            // already inside run() is not stopped by cancel.
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Each edit gets a fresh Timer with its own thread, and the search runs on that
            // thread. This path searches the text as typed, without the lowercasing the search
            // action applies.
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final String searchString = s.toString();
                    final List<File> found = new ArrayList<>();
                    // An empty field skips the search, so found stays empty and the empty view is
                    // shown.
                    if (!searchString.isEmpty()) {
                        List<File> searchResults = searcher.search(searcher.getRootDirectory(), searchString);
                        found.addAll(searchResults);
                    }
                    // Views and the adapter's list may only be touched on the UI thread, not the
                    // timer thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            results.clear();
                            results.addAll(found);
                            adapter.notifyDataSetChanged();
                            if (results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            },1000);

        }
    };

    /**
     * All of this screen's views, the adapter, the listeners and FileBrowser are set up here after
     * the superclass call; the adapter receives the results list itself.
     */
    @Override
    protected void requestInterstitialAd() {
        super.requestInterstitialAd();
        searchEdit = findViewById(R.id.edtSearch);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = searchEdit.getText().toString().toLowerCase();
                    // Old results are dropped before the task starts. An empty query starts no
                    // task and leaves the list empty.
                    results.clear();
                    adapter.notifyDataSetChanged();
                    if (!query.isEmpty()) {
                        new SearchTask().execute();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(textWatcher);
        emptyView = findViewById(R.id.tvEmpty);
        progressBar = findViewById(com.facebook.ads.R.id.progressBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(layoutManager);
        adapter = new FileListAdapter(this, results);
        adapter.setListener(this);
        rcvList.setAdapter(adapter);
        cancelButton = findViewById(R.id.btnCancel);
        searcher = new FileBrowser(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the search-action steps: a lowercased query, a cleared list, and a new
                // task only when the text is non-empty.
                query = searchEdit.getText().toString().toLowerCase();
                results.clear();
                adapter.notifyDataSetChanged();
                if (!query.isEmpty()) {
                    new SearchTask().execute();
                }
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_send_search);
    }

    @Override
    public void onFileClick(File file) {
        openFile(file);
    }

    @Override
    public void onFileChecked(File file, boolean isChecked) {
        // Builds the MediaItem that SelectionManager stores, with name, path, length and a type
        // code. The checks run in order and the first match wins: video 2, image 1, audio 3, apk
        // 4; anything else stays 0.
        MediaItem mediaItem = new MediaItem();
        mediaItem.setName(file.getName());
        mediaItem.setPath(file.getPath());
        mediaItem.setSize(file.length());
        mediaItem.setType(0);
        if (FilePathUtils.isVideo(file.getPath())){
            mediaItem.setType(2);
        }else if (FilePathUtils.isImage(file.getPath())){
            mediaItem.setType(1);
        }else if (FilePathUtils.isAudio(file.getPath())){
            mediaItem.setType(3);
        }else if (FilePathUtils.isApk(file.getPath())){
            mediaItem.setType(4);
        }

        // Checking and unchecking both build a fresh MediaItem from the same file, so both calls
        // carry the same path and fields.
        SelectionManager.setSelected(mediaItem, isChecked);
        updateTotalFiles();
    }

    /**
     * A long press does nothing on this screen; the adapter still consumes it.
     */
    @Override
    public void onFileLongClick(File file) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds every row so each checkbox is read again from SelectionManager after returning
        // from another activity.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> files) {
        // File equality compares pathnames, so a deleted path matches a result only if it is
        // written the same way. The index is taken before the removal so notifyItemRemoved gets
        // the row's old position: for results [a, b, c], deleting b gives pos 1 and leaves [a, c].
        for (String path : files) {
            File file = new File(path);
            if(results.contains(file)){
                int pos = results.indexOf(file);
                results.remove(file);
                rcvList.getAdapter().notifyItemRemoved(pos);
            }
        }
        updateTotalFiles();
    }

    /**
     * Blocks touches while the search runs in the background, then puts the hits in the list the
     * adapter holds.
     */
    class SearchTask extends AsyncTask<Void, Void, Void> {
        private List<File> found;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread; onPostExecute then reads found on the UI
            // thread.
            found = searcher.search(searcher.getRootDirectory(), query);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            results.clear();
            results.addAll(found);
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            if (results.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Touch input is restored only here, after the list has been refilled and the empty
            // view set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
