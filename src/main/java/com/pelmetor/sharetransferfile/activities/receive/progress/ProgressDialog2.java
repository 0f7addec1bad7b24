/*
 * Shows a themed dialog holding a message line and a progress bar, with both views looked up once
 * in the constructor.
 */
package com.pelmetor.sharetransferfile.activities.receive.progress;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetor.filemanager.R;

public class ProgressDialog2 extends Dialog {
    private TextView messageView;

    private ProgressBar progressBar;

    public ProgressDialog2(Context context) {
        super(context, R.style.progressDialogTheme);

        // The layout must be set before initViews runs, because the view lookups search this
        // content and would return null otherwise.
        setContentView(R.layout.view_common_progress_dialog);

        initViews();
    }

    public void initViews() {
        messageView = findViewById(R.id.comm_progress_dialog_msg);
        progressBar = findViewById(R.id.comm_progress_dialog_progress);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
