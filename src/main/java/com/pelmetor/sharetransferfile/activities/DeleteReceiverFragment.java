/*
 * Registers the delete receiver on the host activity in onResume and unregisters it in onPause, so
 * the two calls always come in pairs. Each matching intent's "data" string list reaches the
 * abstract callback before the paths are logged.
 */
package com.pelmetor.sharetransferfile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;

/**
 * Fragment that listens for the delete broadcast while resumed and hands the
 * deleted paths to {@link #onFilesDeleted(ArrayList)}.
 */
public abstract class DeleteReceiverFragment extends Fragment {
    public String tag;

    {
        // Runs for every instance, so the tag is the concrete subclass's simple name and the logs
        // name the fragment that received the broadcast.
        tag = getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(deleteReceiver, new IntentFilter("com.pelmetor.sharetransferfile.DeleteBroadcastReceiver"));
    }

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, "onReceive: " + intent.getAction());
            if (intent.getAction().equals("com.pelmetor.sharetransferfile.DeleteBroadcastReceiver")) {
                ArrayList<String> deleteData = intent.getStringArrayListExtra("data");
                // A missing or empty list skips the callback, so subclasses never see an empty
                // deletion.
                if (deleteData != null && deleteData.size() > 0) {
                    onFilesDeleted(deleteData);
                    for (String s : deleteData) {
                        Log.d(tag, "onReceive: " + s);
                    }
                }
            }
        }
    };

    public abstract void onFilesDeleted(ArrayList<String> deletedFiles);
}
