/*
 * Shows a rating dialog with five face buttons, a message, heart animations and OK and Cancel
 * buttons. Tapping a face stores a score from 1 to 5 and redraws the faces and hearts. OK with a
 * score of 5 opens the store listing, and any lower score opens a feedback email. A listener set
 * through setListener is told about the rate and cancel choices. shareApp is a separate static
 * helper that shares a store link as plain text.
 */
package com.pelmetor.sharetransferfile.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.util.DeviceInfo;

import java.util.Locale;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * May be null; each call on it is guarded, so the dialog also works with no listener set.
     */
    RateDialogListener listener;
    public void setListener(RateDialogListener listener) {
        this.listener = listener;
    }
    //views
    ImageView face1View, face2View, face3View, face4View, face5View;
    TextView messageView;
    LottieAnimationView heartView,  heart5View;

    /**
     * Stays 0 until a face is tapped; pressing OK at 0 takes the feedback email path, like any
     * score below 5.
     */
    int selectedScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_rate_sharef, container, false);
        face1View = root.findViewById(R.id.imgFace1);
        face2View = root.findViewById(R.id.imgFace2);
        face3View = root.findViewById(R.id.imgFace3);
        face4View = root.findViewById(R.id.imgFace4);
        face5View = root.findViewById(R.id.imgFace5);

        messageView = root.findViewById(R.id.tvContent);

        heartView = root.findViewById(R.id.imgHeart);
        heart5View = root.findViewById(R.id.imgHeart5);

        face1View.setOnClickListener(this);
        face2View.setOnClickListener(this);
        face3View.setOnClickListener(this);
        face4View.setOnClickListener(this);
        face5View.setOnClickListener(this);
        root.findViewById(R.id.btnCancel).setOnClickListener(this);
        root.findViewById(R.id.btnOk).setOnClickListener(this);

        // Clears the window's default background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return root;
    }


    /**
     * Each face tap sets the score and redraws all five faces: faces up to the chosen one take the
     * chosen face's coloured image, and the rest go gray. For example, tapping face 3 draws faces
     * 1 to 3 with ic_face3 and leaves faces 4 and 5 gray.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.imgFace1) {
            selectedScore = 1;

            face1View.setImageResource(R.drawable.ic_face1);
            face2View.setImageResource(R.drawable.ic_face2_gray);
            face3View.setImageResource(R.drawable.ic_face3_gray);
            face4View.setImageResource(R.drawable.ic_face4_gray);
            face5View.setImageResource(R.drawable.ic_face5_gray);

            // The heart views are swapped only when the plain heart is hidden, which happens only
            // after score 5 was picked, so repeated taps below 5 do not touch the hearts.
            if(heartView.getVisibility() == View.GONE) {
                heart5View.setVisibility(View.GONE);
                heartView.setVisibility(View.VISIBLE);
            }

        } else if(id == R.id.imgFace2) {
            selectedScore = 2;

            face1View.setImageResource(R.drawable.ic_face2);
            face2View.setImageResource(R.drawable.ic_face2);
            face3View.setImageResource(R.drawable.ic_face3_gray);
            face4View.setImageResource(R.drawable.ic_face4_gray);
            face5View.setImageResource(R.drawable.ic_face5_gray);

            if(heartView.getVisibility() == View.GONE) {
                heart5View.setVisibility(View.GONE);
                heartView.setVisibility(View.VISIBLE);
            }
        } else if(id == R.id.imgFace3) {
            selectedScore = 3;

            face1View.setImageResource(R.drawable.ic_face3);
            face2View.setImageResource(R.drawable.ic_face3);
            face3View.setImageResource(R.drawable.ic_face3);
            face4View.setImageResource(R.drawable.ic_face4_gray);
            face5View.setImageResource(R.drawable.ic_face5_gray);


            if(heartView.getVisibility() == View.GONE) {
                heart5View.setVisibility(View.GONE);
                heartView.setVisibility(View.VISIBLE);
            }
        } else if(id == R.id.imgFace4) {
            selectedScore = 4;

            face1View.setImageResource(R.drawable.ic_face4);
            face2View.setImageResource(R.drawable.ic_face4);
            face3View.setImageResource(R.drawable.ic_face4);
            face4View.setImageResource(R.drawable.ic_face4);
            face5View.setImageResource(R.drawable.ic_face5_gray);


            if(heartView.getVisibility() == View.GONE) {
                heart5View.setVisibility(View.GONE);
                heartView.setVisibility(View.VISIBLE);
            }
        } else if(id == R.id.imgFace5) {
            selectedScore = 5;

            face1View.setImageResource(R.drawable.ic_face5);
            face2View.setImageResource(R.drawable.ic_face5);
            face3View.setImageResource(R.drawable.ic_face5);
            face4View.setImageResource(R.drawable.ic_face5);
            face5View.setImageResource(R.drawable.ic_face5);


            // Only a perfect score shows the second heart animation in place of the plain one.
            heart5View.setVisibility(View.VISIBLE);
            heartView.setVisibility(View.GONE);



        } else if(id == R.id.btnCancel) {
            // Cancel reports onFeedbackRequested to the listener before closing; OK below 5 sends
            // the email but does not call the listener.
            if(listener != null) {
                listener.onFeedbackRequested();
            }

            dismiss();

        } else if(id == R.id.btnOk) {
            // A score of exactly 5 is the only path to the store; scores 0 to 4 go to the email.
            if(selectedScore == 5) {

                if(listener != null) {
                    listener.onRateRequested();
                }

                rateApp();

                dismiss();
            } else {
                sendFeedbackEmail();

                dismiss();
            }

        }

        // Runs after every click, including the button clicks that have just dismissed the dialog.
        updateMessage();
    }

    /**
     * Picks between two fixed messages: 5 gets the perfect-score text, and every other score gets
     * the not-good text.
     */
    private void updateMessage() {
        if(selectedScore == 5) {
            messageView.setText(getString(R.string.dialog_msg_score_perfect));
        } else {
            messageView.setText(getString(R.string.dialog_msg_score_not_good));
        }

    }

    /**
     * Builds an email holding device details and lets the user choose a mail app. The body begins
     * with five blank lines, which leaves room for the user's own text above a starred block. In
     * the block, each label string is followed directly by its value, with no separator added, for
     * example the product label then DeviceInfo.getProductName().
     */
    public void sendFeedbackEmail() {

        String productDisplay = DeviceInfo.getProductName();
        String locality = Locale.getDefault().getDisplayCountry();
        String language = Locale.getDefault().getDisplayLanguage();
        String androidVer = String.valueOf(Build.VERSION.SDK_INT);

        String body = String.format( "\n\n\n\n\n%s\n%s\n%s\n%s%s\n%s%s\n%s%s\n%s%s\n%s%s\n%s%s\n"
                ,"******************************************"
                ,getString(R.string.feedback_send_email_body_extra_info)
                ,"******************************************"
                ,getString(R.string.info_app_version),"2.0.8"
                ,getString(R.string.info_app_package_name),"com.pelmetor.sharetransferfile"
                ,getString(R.string.info_product), productDisplay
                ,getString(R.string.info_location),locality
                ,getString(R.string.info_language),language
                ,getString(R.string.info_system_version), androidVer);


        // ACTION_SENDTO with a mailto: URI restricts the chooser to apps that handle email
        // addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String emailAddress = Uri.encode("feedback@mail.example");
        Uri uri = Uri.parse("mailto:" + emailAddress);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_send_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        emailIntent.setData(uri);

        getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_send_email_subject)));


    }


    /**
     * Records the RATE_US preference as true before leaving the app, then opens this package's
     * store page. The flags keep the store out of the back stack and open it in a task of its own.
     * If no app handles the market: scheme, the same page is opened through the store's web
     * address instead.
     */
    public void rateApp() {
        AppUtils.putBoolean(getContext(), "RATE_US", true);

        String appId = getActivity().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getActivity().startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }

    }

    /**
     * Static so it can be called from any activity without showing the dialog. Any exception
     * raised while building or starting the share is caught and dropped, so the call returns with
     * nothing shown.
     */
    public static void shareApp(Activity activity) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "\nLet me recommend you this application\n\n";
            shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "com.pelmetor.sharetransferfile" + " \n\n";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share App"));
        } catch (Exception e) {
        }
    }

    /**
     * onFeedbackRequested fires only from Cancel, and onRateRequested only from OK with a score of
     * 5.
     */
    public interface RateDialogListener {

        void onFeedbackRequested();
        void onRateRequested();

    }
}
