/*
 * Shows every image from the media store in a three-column grid and keeps the selection in step
 * with the album tab. Photos are queried in onCreate and copied into the inherited selectedFiles
 * list, which here holds all photos shown; the selection itself lives in SelectionManager.
 * Checking a photo updates SelectionManager, refreshes the album tab found by the tag it
 * registered with SendImagesActivity, and tells the host to recount. Tapping a photo opens the
 * detail screen over all photos.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseFileListActivity;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.AlbumAdapter;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.DateAdapter;
import com.pelmetor.sharetransferfile.media.ImageQueryHandler;

import java.util.ArrayList;

public class AllPhotosFragment extends BaseFileListActivity implements DateAdapter.DateItemListener, ImageQueryHandler.ImageCallback{
    private static final String             TAG = "AlbumPhotoFragment";
    /**
     * Request code for the detail screen; results are handled the same for any code.
     */
    private final int requestCode = 121;
    private DateAdapter                     adapter = null;
    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private FragmentToActivity               listener;
    private TextView                        emptyView;
    ProgressBar progressBar;

    public DateAdapter getAdapter() { return adapter; }

    public static AllPhotosFragment newInstance() { return new AllPhotosFragment(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FragmentToActivity; otherwise attaching fails with a
            // ClassCastException naming the host.
            listener = (FragmentToActivity) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement IFragmentToActivity");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, yet onImagesLoaded uses the adapter and views made there.
        loadPhotos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so check marks show selections made elsewhere.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_images_date, container, false);
        recyclerView = view.findViewById(R.id.recyclerAlbumDetail);
        adapter = new DateAdapter(getActivity(), selectedFiles, this);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.tvEmpty);

        recyclerView.setAdapter(adapter);
        // Add layout manager
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Send path to detail activity to show details image
        Intent intent = new Intent(getActivity(), ImagesDetailActivity.class);
        String filePath = selectedFiles.get(position).getPath();
        // No EXTRA_IS_ALBUM is sent, so the detail screen falls back to paging through all photos.
        intent.putExtra(ImagesDetailActivity.EXTRA_PATH, filePath);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws after the detail screen closes, since its check box can change selections.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(View view, int position, boolean checked) {
        MediaItem item = selectedFiles.get(position);
        // add selected photo
        SelectionManager.setSelected(item, checked);
        String albumTag = ((SendImagesActivity) getActivity()).getFolderFragmentTag();
        AlbumListFragment folderFragment = (AlbumListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(albumTag);
        // if folderFragment != null => update checked for all selected folder
        if(folderFragment != null) {
            AlbumAdapter folderAdapter = folderFragment.getAdapter();
            folderAdapter.notifyDataSetChanged();
        }
        // The host updates its selected-file total.
        listener.onDataChanged();
    }

    // Get list of all photos
    private void loadPhotos() {
        ImageQueryHandler handler = new ImageQueryHandler(getContext().getContentResolver(), this);
        handler.queryAll();
    }

    @Override
    public void onImagesLoaded(ArrayList<MediaItem> pictures) {
        // Clearing first keeps a reload from duplicating photos.
        selectedFiles.clear();
        selectedFiles.addAll(pictures);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SendImagesActivity) getActivity()).setPhotoFragmentTag(getTag());
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {
        super.onFilesDeleted(deletedFiles);
        // Lets the host recount after files are removed.
        listener.onDataChanged();
    }
}
