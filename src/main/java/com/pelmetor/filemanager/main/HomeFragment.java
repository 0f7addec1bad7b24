/*
 * Shows the home screen of the file manager: a row of category shortcuts that open send screens, a
 * list of recently found media files, and an action toolbar that appears while any file is
 * checked. onViewCreated wires every button to onClick, starts a banner ad load, and asks
 * MediaQueryHandler for recent files; its callback fills the list and hides the progress bar.
 * Checking rows updates the shared SelectionManager, which onClick later reads to build the file
 * list for sending or for the host activity's actions. onFilesDeleted removes rows whose path
 * matches a deleted path, keeping the adapter in step with the list.
 */
package com.pelmetor.filemanager.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.DeleteReceiverFragment;
import com.pelmetor.sharetransferfile.activities.send.SelectedFilesActivity;
import com.pelmetor.sharetransferfile.activities.send.downloads.SendDownloadActivity;
import com.pelmetor.sharetransferfile.activities.send.images.SendImagesActivity;
import com.pelmetor.sharetransferfile.activities.send.musics.SendMusicsActivity;
import com.pelmetor.sharetransferfile.activities.send.videos.SendVideosActivity;
import com.pelmetor.sharetransferfile.activities.send.zips.SendZipsActivity;
import com.pelmetor.sharetransferfile.activities.send.zips.SendZipsAdapter;
import com.pelmetor.sharetransferfile.media.MediaQueryHandler;
import com.pelmetor.sharetransferfile.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One onClick receives clicks for every shortcut and toolbar button, and the ItemListener methods
 * receive row clicks and check changes from SendZipsAdapter.
 */
public class HomeFragment extends DeleteReceiverFragment implements View.OnClickListener, SendZipsAdapter.ItemListener {
    /**
     * Bundle keys that carry the two newInstance strings into onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    /**
     * Host activity, captured in onAttach and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    private OnHomeInteractionListener listener;
    RecyclerView recyclerView;
    /**
     * Backing list, shared by reference with the adapter. Change it in place with clear, addAll or
     * remove and follow with a notify call; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    ArrayList<MediaItem> items;
    SendZipsAdapter adapter;
    ProgressBar progressBar;
    TextView emptyView;
    MediaQueryHandler fileLoader;
    /**
     * Action toolbar, shown only while SelectionManager holds at least one item (see
     * onItemCheckChanged).
     */
    LinearLayout toolsLayout;
    /**
     * Toolbar buttons. All go to onClick, where any id other than the shortcuts and btnSend falls
     * through to the host activity's action handler.
     */
    public View sendButton;
    public View shareButton;
    public View cutButton;
    public View deleteButton;
    public View copyButton;
    public View compressButton;

    /**
     * Banner from the layout; it is destroyed in onDestroy.
     */
    AdView adView;
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive the system recreating the
     * fragment, which it does through the empty constructor.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        // The ad view is assigned only in onViewCreated, so it is still null if the view was never
        // created.
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolsLayout = view.findViewById(R.id.lnTools);
        // All eight shortcut images go to onClick, which picks the target screen by view id.
        view.findViewById(R.id.ibtPhoto).setOnClickListener(this);
        view.findViewById(R.id.ibtVideo).setOnClickListener(this);
        view.findViewById(R.id.ibtDocument).setOnClickListener(this);
        view.findViewById(R.id.ibtAudio).setOnClickListener(this);
        view.findViewById(R.id.ibtApk).setOnClickListener(this);
        view.findViewById(R.id.ibtDownload).setOnClickListener(this);
        view.findViewById(R.id.ibtZipFile).setOnClickListener(this);
        view.findViewById(R.id.ibtPlus).setOnClickListener(this);
        sendButton = view.findViewById(R.id.btnSend);
        shareButton = view.findViewById(R.id.btnShare);
        cutButton = view.findViewById(R.id.btnCut);
        deleteButton = view.findViewById(R.id.btnDelete);
        copyButton = view.findViewById(R.id.btnCopy);
        compressButton = view.findViewById(R.id.btnCompress);
        toolsLayout = view.findViewById(R.id.lnTools);
        // Must run after the button lookups above: setButtonListeners dereferences sendButton
        // unconditionally and the other five only when shareButton was found.
        setButtonListeners();

        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        // Reveals the banner only after an ad loads successfully, so a failed request leaves it at
        // the visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The list starts empty and the adapter is bound to this same instance, so later in-place
        // edits appear after notify calls.
        items = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.tvEmpty);
        adapter = new SendZipsAdapter(getContext(), items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The progress bar stays visible until the query callback runs.
        progressBar.setVisibility(View.VISIBLE);
        // The callback copies the loaded items into the shared list instead of swapping
        // references. It then hides the progress bar and shows the empty label only when nothing
        // came back: 0 items gives VISIBLE, 3 items gives GONE.
        fileLoader = new MediaQueryHandler(getActivity(), getActivity().getContentResolver(), new MediaQueryHandler.MediaQueryCallback() {
            @Override
            public void onFilesLoaded(ArrayList<MediaItem> loadedItems) {
                items.clear();
                items.addAll(loadedItems);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(loadedItems.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        // Started last, once the adapter and the views the callback touches are in place.
        fileLoader.queryRecentFiles();
    }

    /**
     * Forwards to the host only while attached; calls made after onDetach are dropped.
     */
    public void sendInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement OnHomeInteractionListener.
        if (context instanceof OnHomeInteractionListener) {
            listener = (OnHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Dispatches on view id. Shortcut images start the matching send screen, and SendZipsActivity
     * serves four categories told apart by the "type" extra: docs, apks, archives and bigfiles.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtPhoto) {
            startActivity(new Intent(getActivity(), SendImagesActivity.class));
        } else if (v.getId() == R.id.ibtVideo) {
            startActivity(new Intent(getActivity(), SendVideosActivity.class));
        } else if (v.getId() == R.id.ibtDocument) {
            Intent intent = new Intent(getActivity(), SendZipsActivity.class);
            intent.putExtra("type", "docs");
            startActivity(intent);
        } else if (v.getId() == R.id.ibtAudio) {
            startActivity(new Intent(getActivity(), SendMusicsActivity.class));
        } else if (v.getId() == R.id.ibtApk) {
            Intent intent = new Intent(getActivity(), SendZipsActivity.class);
            intent.putExtra("type", "apks");
            startActivity(intent);
        } else if (v.getId() == R.id.ibtDownload) {
            startActivity(new Intent(getActivity(), SendDownloadActivity.class));
        }  else if (v.getId() == R.id.ibtZipFile) {
            Intent intent = new Intent(getActivity(), SendZipsActivity.class);
            intent.putExtra("type", "archives");
            startActivity(intent);
        } else if (v.getId() == R.id.ibtPlus) {
            Intent intent = new Intent(getActivity(), SendZipsActivity.class);
            intent.putExtra("type", "bigfiles");
            startActivity(intent);
        } else if (v.getId() == R.id.btnSend) {
            // Send opens SelectedFilesActivity only if at least one selected entry is a non-empty
            // regular file on disk; otherwise it shows a toast.
            if(isSelectionEmpty()){
                Toast.makeText(getContext(), getString(R.string.no_file),
                        Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(getActivity(), SelectedFilesActivity.class);
                intent.putExtra("ARG_ONLY_SEND", false);
                startActivity(intent);
            }
        } else {
            // Every other id (share, cut, delete, copy, compress) lands here. Selected paths that
            // still exist are wrapped as FileItem, and the view is passed along so the host can
            // tell which action was pressed; the cast requires the host to be Main2Activity.
            ArrayList<FileItem> itemList = new ArrayList<>();
            for (MediaItem item : SelectionManager.getSelectedItems()) {
                File file = new File(item.path);
                // Skips selections whose file no longer exists, so the action receives only files
                // present on disk.
                if (file.exists()){
                    itemList.add(new FileItem(file, getActivity()));
                }
            }
            ((com.pelmetor.filemanager.main.Main2Activity)getActivity()).onItemActionClick(itemList,v);
        }
    }

    /**
     * Builds a probe MediaItem holding only the path and looks it up in the list, so matching
     * depends on MediaItem's equals. The index is read before removal so that notifyItemRemoved
     * gets the position the row had.
     */
    @Override
    public void onFilesDeleted(final ArrayList<String> deletedList) {
        for (String item : deletedList) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.path = item;
            if (items.contains(mediaItem)) {
                int index = items.indexOf(mediaItem);
                items.remove(mediaItem);
                adapter.notifyItemRemoved(index);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds every row whatever the request or result code, so check states follow any change
        // other screens made to the shared selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position comes from the adapter and indexes the same list the adapter displays.
        MediaItem item = items.get(position);
        File file = new File(item.getPath());
        FileUtils.open(getActivity(), file);
    }

    @Override
    public void onItemCheckChanged(View v, int position, boolean isChecked) {
        MediaItem item = items.get(position);
        // Records the check in the shared SelectionManager. The toolbar then follows the total
        // selected count, so items selected elsewhere also keep it visible.
        SelectionManager.setSelected(item, isChecked);

        if (SelectionManager.getSelectedCount() > 0) {
            toolsLayout.setVisibility(View.VISIBLE);
        } else {
            toolsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Public so it can be called again. shareButton marks that the full toolbar exists, and the
     * other four buttons are dereferenced on that basis.
     */
    public void setButtonListeners() {
        sendButton.setOnClickListener(this);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
            cutButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            compressButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
        }
    }
    /**
     * Returns true unless some selected item is an existing, non-directory file longer than zero
     * bytes, and an empty selection also returns true. For example, a selection of one zero-byte
     * file and one folder counts as empty.
     */
    private boolean isSelectionEmpty() {
        boolean check = true;
        for(int i = 0; i < SelectionManager.getSelectedItems().size(); i++) {
            MediaItem item = SelectionManager.getSelectedItems().get(i);
            File file = new File(item.getPath());
            if (file.exists() && !file.isDirectory() && file.length() > 0) {
                check = false;
                break;
            }
        }
        return check;
    }
    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnHomeInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
