package com.pelmetor.sharetransferfile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Radar rings with one tappable label per keyword (a peer's name) at a random spot. show() lays the
 * labels out again after keywords were added or removed; a tap on a label is passed to the listener.
 */
public class RandomTextView extends RippleLayout {

    public interface OnRippleViewClickListener {
        void onRippleViewClick(View view);
    }

    private final List<String> keyWords = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private final Random random = new Random();
    private OnRippleViewClickListener listener;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        this.listener = listener;
    }

    /** The live list of keywords. */
    public List<String> getKeyWords() {
        return keyWords;
    }

    public void addKeyWord(String keyWord) {
        if (!keyWords.contains(keyWord)) {
            keyWords.add(keyWord);
        }
    }

    public void removeKeyWord(String keyWord) {
        keyWords.remove(keyWord);
    }

    public void show() {
        for (TextView label : labels) {
            removeView(label);
        }
        labels.clear();
        for (String keyWord : keyWords) {
            TextView label = new TextView(getContext());
            label.setText(keyWord);
            label.setTextColor(Color.WHITE);
            label.setTextSize(16);
            label.setPadding(24, 12, 24, 12);
            label.setBackgroundColor(Color.rgb(51, 153, 204));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRippleViewClick(v);
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Somewhere in the upper left two thirds, so the label stays inside the view.
            params.leftMargin = random.nextInt(getWidth() * 2 / 3 + 1);
            params.topMargin = random.nextInt(getHeight() * 2 / 3 + 1);
            addView(label, params);
            labels.add(label);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRippleAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseRippleAnimation();
        super.onDetachedFromWindow();
    }
}
