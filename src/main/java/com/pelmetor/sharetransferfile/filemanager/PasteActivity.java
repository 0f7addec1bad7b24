/*
 * Shows a file browser and lets the user paste the app's clipboard content into the folder it
 * shows. onCreate builds the screen, opens the root of mounted external storage (or "/" when it is
 * not mounted), and wires the buttons. showDirectory swaps in a new FileFragment for each folder
 * shown, and the paste button acts on whichever fragment is current. The clipboard comes from the
 * application object, so it holds whatever was copied elsewhere in the app.
 */
package com.pelmetor.sharetransferfile.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.android.util.Clipboard;
import com.pelmetor.filemanager.android.fragment.FileFragment;

public class PasteActivity extends AppCompatActivity {

    ImageView pasteImage;

    /**
     * Always the fragment most recently created by showDirectory; the paste button acts on this
     * one.
     */
    FileFragment fileFragment;

    LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);

        pasteImage = findViewById(R.id.imgPaste);

        bottomLayout = findViewById(R.id.lnBottom);

        // Falls back to "/" when external storage is not mounted, so the browser still has a
        // folder to show.
        String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/";

        showDirectory(path);

        findViewById(R.id.rlInternal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/";

                showDirectory(path);
            }
        });

        findViewById(R.id.rlExternal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.btnPaste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pastes into the folder of the current fragment, then hides the bottom bar.
                fileFragment.paste();
                bottomLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Clipboard clipboard = ((FileManagerApplication)getApplication()).getClipboard();

        // prepare runs only when there is content; with nothing to paste, the image is disabled
        // and stays inert.
        if(clipboard.hasContent()) {
            clipboard.prepare();
            pasteImage.setImageLevel(clipboard.getImageLevel());

        } else {
            pasteImage.setClickable(false);
            pasteImage.setEnabled(false);
        }

    }

    void showDirectory(String path) {
        // A fresh fragment with its folder in its arguments replaces the old one, rather than the
        // old fragment being told to navigate.
        fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("org.openintents.extra.DIR_PATH", path);
        fileFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(android.support.design.R.id.container, fileFragment)
                .commit();
    }

}
