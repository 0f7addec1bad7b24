/*
 * Shows one category of files to send (documents, archives, APKs or large files), chosen by the
 * "type" extra, as a RecyclerView with a checkbox on each row. onCreate builds the adapter over
 * the inherited selectedFiles list, then starts an asynchronous MediaQueryHandler query. That
 * query's callback refills the same list in place and refreshes the adapter. Checking a row
 * records it in SelectionManager and updates the total, and tapping a row's icon opens the file.
 * ScanFilesTask is a second route: it walks the file system for archive extensions on a background
 * thread and appends what it finds to the same list.
 */
package com.pelmetor.sharetransferfile.activities.send.zips;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.filescan.core.FileScanner;
import com.facebook.ads.R;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.media.MediaQueryHandler;
import com.pelmetor.sharetransferfile.model.AppItem;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendZipsActivity extends BaseSendActivity implements SendZipsAdapter.ItemListener {

	ProgressBar progressBar;
	TextView titleView;
	TextView emptyView;
	SendZipsAdapter adapter;
	String type;
	MediaQueryHandler mediaQueryHandler;
	List<File> files = new ArrayList<>();

	private FileScanner fileScanner;

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "type" extra must be present, because the switch below throws NullPointerException
		// on a null string.
		type = getIntent().getStringExtra("type");

		fileScanner = new FileScanner(getApplicationContext());

		selectedFiles = new ArrayList<MediaItem>();

		progressBar = findViewById(R.id.progressBar);
		titleView = findViewById(com.pelmetor.filemanager.R.id.tvTitleBar);
		emptyView = findViewById(com.pelmetor.filemanager.R.id.tvEmpty);

		// The adapter keeps this list reference, so the query callback must change selectedFiles
		// in place rather than assign a new list.
		adapter = new SendZipsAdapter(this, selectedFiles, this);
		recyclerView.setAdapter(adapter);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Hidden only by the query callback, so for a type that matches no case below, no query
		// starts and the bar stays visible.
		progressBar.setVisibility(View.VISIBLE);

		mediaQueryHandler = new MediaQueryHandler(this, getContentResolver(), new MediaQueryHandler.MediaQueryCallback() {
			@Override
			public void onFilesLoaded(ArrayList<MediaItem> items) {
				// Clear then addAll swaps the rows without creating a new list. This keeps the
				// adapter and the click handlers, which both index selectedFiles, pointed at the
				// same data.
				selectedFiles.clear();
				selectedFiles.addAll(items);

				adapter.notifyDataSetChanged();

				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});

		switch (type) {
			case "docs":
				titleView.setText(getString(com.pelmetor.filemanager.R.string.category_document));
				mediaQueryHandler.queryDocuments();
				break;
			case "archives":
				titleView.setText(getString(com.pelmetor.filemanager.R.string.category_zip));
				mediaQueryHandler.queryArchives();
				break;
			case "apks":
				titleView.setText(getString(com.pelmetor.filemanager.R.string.category_apk));
				mediaQueryHandler.queryApks();
				break;
			case "bigfiles":
				titleView.setText(getString(com.pelmetor.filemanager.R.string.category_big_files));
				mediaQueryHandler.queryLargeFiles();
				break;
			default:
				break;
		}
	}

	@Override public void setContentLayout() {
		setContentView(com.pelmetor.filemanager.R.layout.activity_send_zips);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rows read their checked state from SelectionManager on every bind, so a full refresh
		// picks up any change to the shared selection.
		adapter.notifyDataSetChanged();
	}

	@Override public void onItemClick(View view, int position) {
		// position indexes selectedFiles, the same list the adapter draws from.
		MediaItem mediaItem = selectedFiles.get(position);
		openFile(new File(mediaItem.getPath()));
	}

	@Override public void onItemCheckChanged(View view, int position, boolean isChecked) {
		SelectionManager.setSelected(selectedFiles.get(position), isChecked);
		updateTotalFiles();
	}

	@Override public void onFilesDeleted(ArrayList<String> deletedItems) {
		super.onFilesDeleted(deletedItems);
	}

	/**
	 * scanArchiveFiles runs off the main thread, while onPostExecute runs on the main thread,
	 * where the adapter refresh and the progress bar change take place.
	 */
	class ScanFilesTask extends AsyncTask<Void, Void, Void> {

		@Override protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override protected Void doInBackground(Void... voids) {
			scanArchiveFiles();
			return null;
		}

		@Override protected void onPostExecute(Void aVoid) {
			onScanFinished(aVoid);
		}

		protected void onScanFinished(Void aVoid) {
			super.onPostExecute(aVoid);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
		}
	}

	private void scanArchiveFiles() {
		// files is cleared so a rerun does not repeat entries, but selectedFiles is not cleared,
		// so each run appends its items after the rows already shown.
		files.clear();
		files.addAll(fileScanner.scanFiles(fileScanner.getRootDirectory(), FilePathUtils.ARCHIVE_EXTENSIONS));

		Log.d(className, "getAppInfo: " + files.size());

		if (files != null) {
			for (File f : files) {
				AppItem appItem = new AppItem();

				appItem.setPath(f.getPath());
				appItem.setName(f.getName());
				appItem.setSize(f.length());
				// AppItem goes into a List<MediaItem>, so it is a MediaItem subtype; each File
				// becomes one row carrying its path, name and length in bytes.
				selectedFiles.add(appItem);
			}
		}
	}
}
