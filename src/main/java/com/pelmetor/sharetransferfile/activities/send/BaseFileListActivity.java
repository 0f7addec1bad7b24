/*
 * Base for file-list screens that hold the selected MediaItems and drop the ones whose paths are
 * reported deleted, telling the RecyclerView's adapter which row went.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.activities.DeleteReceiverFragment;

import java.util.ArrayList;

public abstract class BaseFileListActivity extends DeleteReceiverFragment
{
    public ArrayList<MediaItem> selectedFiles;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here, so onFilesDeleted called before onCreate would find it null.
        selectedFiles = new ArrayList<>();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> mediaList) {
        for(String path:mediaList)
        {
            // A probe item that carries only the path; contains and indexOf find a match through
            // MediaItem.equals.
            MediaItem file=new MediaItem();
            file.path = path;
            if(selectedFiles.contains(file))
            {
                // The index is read before removal so the adapter is told the row's old position;
                // only the first equal item is removed.
                int position=selectedFiles.indexOf(file);
                selectedFiles.remove(file);
                recyclerView.getAdapter().notifyItemRemoved(position);
            }
        }
    }
}
