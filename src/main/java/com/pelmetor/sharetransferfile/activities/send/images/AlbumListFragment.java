/*
 * Lists photo folders, built by grouping every image from the media store by parent folder path
 * and sorting the groups by name. Tapping a folder opens AlbumActivity for it. Checking one
 * selects the folder entry and all its photos in SelectionManager, refreshes the sibling
 * all-photos tab and tells the host to recount. The two tabs find each other through tags each
 * registers with SendImagesActivity in onViewCreated, so the host must be that activity and must
 * implement FragmentToActivity.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.pelmetor.sharetransferfile.model.FileGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Show album list
 *
 */

public class AlbumListFragment extends BaseFileListActivity implements AlbumAdapter.AlbumItemListener, ImageQueryHandler.ImageCallback{
    /**
     * Folder groups shown by the adapter; onImagesLoaded clears and refills this same list in
     * place rather than replacing it.
     */
    private List<FileGroup> folders = new ArrayList<>();
    private FragmentToActivity listener;

    private AlbumAdapter adapter = null;
    private TextView emptyView;
    private ProgressBar progressBar;

    public static AlbumListFragment newInstance(){
        return new AlbumListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts before onCreateView, yet onImagesLoaded uses the adapter and views made
        // there, so it relies on results arriving after the view exists.
        loadFolders();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {
        // reload file list
        loadFolders();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_images_date, container, false);
        recyclerView = view.findViewById(R.id.recyclerAlbumDetail);
        adapter = new AlbumAdapter(getActivity(), folders, this);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.tvEmpty);

        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Send folder detail to open to new activity
        FileGroup folder = folders.get(position);
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        Bundle bundle = new Bundle();
        // Only the folder path travels; AlbumActivity queries and filters its photos again from
        // that path.
        bundle.putString(AlbumActivity.EXTRA_SUBFOLDER, folder.getPath());
        intent.putExtra(AlbumActivity.EXTRA_BUNDLE, bundle);
        startActivity(intent);
    }

    @Override
    public void onItemChecked(View view, int position, boolean checked) {
        FileGroup folder = folders.get(position);
        // add selected folder
        MediaItem item = new MediaItem();
        item.setPath(folder.getPath());
        SelectionManager.setSelected(item, checked);
        // add selected files in folder
        for(MediaItem photo : folder.getFiles()) {
            SelectionManager.setSelected(photo, checked);
        }
        // Refreshes the all-photos tab, if it has been created, so its check marks match; the tag
        // is the one that fragment registered with the host.
        String photoTag = ((SendImagesActivity) getActivity()).getPhotoFragmentTag();
        AllPhotosFragment allPhotosFragment = (AllPhotosFragment) getActivity().getSupportFragmentManager().findFragmentByTag(photoTag);
        if(allPhotosFragment != null){
            DateAdapter dateAdapter = allPhotosFragment.getAdapter();
            dateAdapter.notifyDataSetChanged();
        }
        // Lets the host recount the selected files.
        listener.onDataChanged();
    }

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
        // Cleared so a detached fragment keeps no reference to its former host.
        listener = null;
        super.onDetach();
    }

    private void loadFolders(){
        ImageQueryHandler handler = new ImageQueryHandler(getContext().getContentResolver(), this);
        handler.queryAll();
    }

    @Override
    public void onImagesLoaded(ArrayList<MediaItem> pictures) {

        // sort list pictures by folder
        Map<String, FileGroup> groups = new HashMap<>();
        for (MediaItem item : pictures) {
            String path = item.getPath();
            int lastSpash = path.lastIndexOf("/");
            // Skips paths with no slash or only a leading one, such as "a.jpg" (-1) or "/a.jpg"
            // (0), which have no folder.
            if(lastSpash < 1) {
                continue;
            }
            String folderPath = path.substring(0, path.lastIndexOf("/"));
            if(!groups.keySet().contains(folderPath)) {
                // The folder name is the last segment of its path: "/sdcard/DCIM/Camera" gives
                // "Camera".
                String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());
                FileGroup folder = new FileGroup(new ArrayList<MediaItem>(), folderName, folderPath);
                groups.put(folderPath, folder);
            }
            // Each picture lands in the group for its folder, so "/x/Camera/a.jpg" and
            // "/x/Camera/b.jpg" share one group of two files.
            FileGroup group = groups.get(folderPath);
            group.getFiles().add(item);
        }
        folders.clear();
        // HashMap iteration has no set order, hence the sort below.
        Iterator iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator.next();
            String key = (String) pairs.getKey();
            FileGroup group = (FileGroup) pairs.getValue();
            folders.add(group);
        }

        // sort list folder by name
        Collections.sort(folders, new Comparator<FileGroup>() {
            public int compare(FileGroup a1, FileGroup a2) {
                // Case-insensitive: "camera" sorts before "Screenshots".
                return a1.getName().toLowerCase().compareTo(a2.getName().toLowerCase());
            }
        });
        // The empty view follows the raw picture count, not the number of folders built.
        emptyView.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.notifyDataSetChanged();
    }

    public AlbumAdapter getAdapter() { return adapter; }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SendImagesActivity) getActivity()).setFolderFragmentTag(getTag());
    }


}
