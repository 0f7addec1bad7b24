/*
 * A RelativeLayout that draws pulsing circles spreading out from its centre. Construction reads
 * the XML attributes, builds one shared Paint and a square, centred size, then adds rippleAmount
 * invisible circle views, each with three endlessly repeating animators. Every circle grows from
 * scale 1 to rippleScale while fading from opaque to clear, and each one starts a fixed delay
 * after the previous one, so the pulses come in a steady stream. startRippleAnimation plays all
 * the animators together and makes the circles visible; pauseRippleAnimation ends them. The
 * animationRunning flag guards both calls.
 */
package com.pelmetor.sharetransferfile.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {



  private static final int DEFAULT_RIPPLE_COUNT = 6;
  private static final int DEFAULT_DURATION_TIME = 4000;
  private static final float DEFAULT_SCALE = 5.0f;
  private static final int DEFAULT_RADIUS = 100;
  private static final int DEFAULT_COLOR = Color.rgb(51, 153, 204);
  private static final int DEFAULT_STROKE_WIDTH = 0;

  /**
   * These start at the defaults and are overwritten by any matching XML attribute before the
   * paint, size and animators are built from them.
   */
  private int rippleColor = DEFAULT_COLOR;
  private float rippleStrokeWidth = DEFAULT_STROKE_WIDTH;
  private float rippleRadius = DEFAULT_RADIUS;
  private int rippleDurationTime = DEFAULT_DURATION_TIME;
  private int rippleAmount = DEFAULT_RIPPLE_COUNT;
  private float rippleScale = DEFAULT_SCALE;

  private Paint paint;

  /**
   * Set only by the start and pause methods; it reflects the calls made, not the AnimatorSet's own
   * state.
   */
  private boolean animationRunning = false;
  private AnimatorSet animatorSet = new AnimatorSet();
  private LayoutParams rippleParams;
  /**
   * Holds three animators (scaleX, scaleY, alpha) for each circle; all of them play together in
   * animatorSet.
   */
  private ArrayList<Animator> animatorList = new ArrayList<>();
  /**
   * Time between the starts of consecutive circles, derived from duration and amount.
   */
  private int rippleDelay;

  public RippleLayout(Context context) {
    super(context);
    init(context, null);
  }

  public RippleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * Attributes must be read first, because the paint, the circle size and the delays are all
   * computed from the fields they set. In the layout editor the method returns early, so no
   * circles are added.
   */
  private void init(Context context, AttributeSet attrs) {
    if (isInEditMode()) {
      return;
    }

    if (attrs != null) {
      initializeWithAttrs(context, attrs);
    }

    initializePainting();
    initializeWithStyle();
    createRipples();
  }

  private void initializeWithAttrs(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, com.pelmetor.filemanager.R.styleable.RippleOutLayout);
    // Each read falls back to the current field value, so an attribute left out of the XML keeps
    // the default; dimensions come back in pixels.
    rippleColor = a.getColor(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_color, rippleColor);


    rippleStrokeWidth =
            a.getDimension(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_strokeWidth, rippleStrokeWidth);
    rippleRadius = a.getDimension(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_radius, rippleRadius);
    rippleDurationTime =
            a.getInt(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_duration, rippleDurationTime);
    rippleAmount = a.getInt(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_rippleAmount, rippleAmount);
    rippleScale =
            a.getFloat(com.pelmetor.filemanager.R.styleable.RippleOutLayout_rol_scale, rippleScale);
    a.recycle();
  }

  private void initializePainting() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(rippleStrokeWidth);
    paint.setColor(rippleColor);
  }

  private void initializeWithStyle() {
    // The square fits the circle plus its stroke: with the defaults, 2 × (100 + 0) gives a 200 px
    // square.
    rippleParams =
            new LayoutParams((int) (2 * (rippleRadius + rippleStrokeWidth)),
                    (int) (2 * (rippleRadius + rippleStrokeWidth)));
    rippleParams.addRule(CENTER_IN_PARENT, TRUE);
  }

  private RippleCircle initializeRipple() {
    final RippleCircle ripple = new RippleCircle(getContext());
    addView(ripple, rippleParams);
    return ripple;
  }

  private void calculateRippleDelay() {
    // Integer division spreads the starts across one cycle: 4000 / 6 gives 666 ms, so the circles
    // start at 0, 666, 1332 … 3330 ms. The amount must be at least 1.
    rippleDelay = rippleDurationTime / rippleAmount;
  }

  private void initializeAnimation() {
    // The AnimatorSet's duration and interpolator replace those of each child animator when the
    // set starts.
    animatorSet.setDuration(rippleDurationTime);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
  }

  private void setupAnimation(RippleCircle ripple, int i) {
      storeX(ripple, "scaleX", i);
      storeY(ripple, "scaleY", i);
      storeAlpha(ripple, "alpha", i);
  }

  private void storeX(RippleCircle ripple, String property, int i) {
    // Scaling grows the whole view: with the defaults, the 200 px circle spreads to 1000 px before
    // it restarts.
    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ripple,property, 1.0f, rippleScale);
    scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
    scaleXAnimator.setStartDelay(i * rippleDelay);
    scaleXAnimator.setDuration(rippleDurationTime);
    animatorList.add(scaleXAnimator);
  }

  private void storeY(RippleCircle ripple, String property, int i) {
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ripple, property, 1.0f, rippleScale);
    scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
    scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    scaleYAnimator.setStartDelay(i * rippleDelay);
    scaleYAnimator.setDuration(rippleDurationTime);

    animatorList.add(scaleYAnimator);
  }

  private void storeAlpha(RippleCircle ripple, String property, int i) {
    // Fades over the same duration and delay as the scaling, so each circle becomes fully clear
    // just as it reaches full size.
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ripple, property, 1.0f, 0f);
    alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
    alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    alphaAnimator.setDuration(rippleDurationTime);
    alphaAnimator.setStartDelay(i * rippleDelay);
    animatorList.add(alphaAnimator);
  }

/**
 * Order matters: the delay has to be known before any animator is made, since each animator bakes
 * in i × rippleDelay. With 6 circles, 18 animators are collected and then handed to the set.
 */
private void createRipples() {
    calculateRippleDelay();
    initializeAnimation();
    for (int i = 0; i < rippleAmount; i++) {
        RippleCircle ripple = initializeRipple();
        setupAnimation(ripple, i);
    }

    animatorSet.playTogether(animatorList);
}


  public void startRippleAnimation() {

    // The guard keeps repeated calls from restarting the set; the circles are made visible only
    // after the animators start, because they are created invisible.
    if (!isRippleAnimationRunning()) {
        animationRunning = true;
      animatorSet.start();
      showRipples();
    }
  }

  public void pauseRippleAnimation(){
    if(isRippleAnimationRunning()){
      // end() jumps the animators to their end state; the circles are not hidden again.
      animatorSet.end();
        animationRunning = false;
    }
  }

  /**
   * Touches only the circle views, so other children of the layout keep their own visibility.
   */
  private void showRipples() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof RippleCircle) {
        child.setVisibility(VISIBLE);
      }
    }
  }

  /**
   * A bare view that paints one circle with the outer layout's shared paint and stroke width.
   */
  private class RippleCircle extends View {

    public RippleCircle(Context context) {
      super(context);
      // Invisible at the beginning!
      setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // The radius is pulled in by the stroke width so the stroke stays inside the square: in a
      // 200 px view with a 4 px stroke, the circle has radius 96 and the stroke spans 94 to 98.
      int radius = Math.min(getWidth(), getHeight()) / 2;
      canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
    }
  }

  public boolean isRippleAnimationRunning() {
    return animationRunning;
  }
}
