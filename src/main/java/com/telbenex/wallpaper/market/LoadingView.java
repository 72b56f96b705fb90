/*
 * Runs a bouncing loading indicator: a layout holding a shape view, an indicator image and an
 * optional prompt text is inflated and centred inside this FrameLayout. Making the view VISIBLE
 * posts fallRunnable after 200 ms, and from then on startFreeFall and startRising start each other
 * from their animator end callbacks, both gated by the loading flag. Any other visibility, or
 * detaching from the window, calls stopLoading, which clears the flag, cancels and detaches both
 * animator sets and drops the pending runnable. During the fall the shape moves down and the
 * indicator shrinks in width, and the rise reverses both while also rotating the shape.
 */
package com.telbenex.wallpaper.market;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

public class LoadingView extends FrameLayout {

    /**
     * Child views looked up in onFinishInflate; they stay null until that runs.
     */
    private ShapeLoadingView shapeView;
    private ImageView indicationView;
    private TextView promptView;

    /**
     * Filled from the XML attributes; textAppearanceRes is -1 when the attribute is absent.
     */
    private String loadingText;
    private int textAppearanceRes;

    /**
     * The running half of the bounce is kept here so stopLoading can cancel it; each field is null
     * again after stopLoading.
     */
    private AnimatorSet riseAnimatorSet;
    private AnimatorSet fallAnimatorSet;

    /**
     * Checked at the top of both halves, so clearing it ends the rise/fall chain at the next
     * hand-off.
     */
    private boolean loading = false;

    /**
     * One shared instance, so the removeCallbacks calls in startLoading and stopLoading can match
     * the runnable that was posted.
     */
    private Runnable fallRunnable = new Runnable() {
        @Override
        public void run() {
            startFreeFall();
        }
    };
    /**
     * Read each time a half starts, so a change takes effect on the next rise or fall; with 1.2
     * the fall covers 0.5^2.4 ≈ 19% of its distance at the halfway time.
     */
    public float interpolatorFactor = 1.2f;

    /**
     * No XML attributes are read here, and onFinishInflate is only called by the framework after
     * XML inflation.
     */
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by index into the R.styleable.LoadingView array: 0 is the text and 1 the
        // text appearance.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        loadingText = typedArray.getString(0);
        textAppearanceRes = typedArray.getResourceId(1, -1);
        // The TypedArray must not be used after recycle.
        typedArray.recycle();
    }

    /**
     * Static, so every instance shares it; each onFinishInflate overwrites it with 54 dp in
     * pixels, e.g. 108 px at density 2.0.
     */
    private static float fallDistance = 200;

    public int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 54 dp at density 2.625 gives
        // 141.75 + 0.5 = 142.25, so 142.
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with a null parent, so the layout's own root parameters are dropped and the
        // centred WRAP_CONTENT params below are used instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.load_view, null);
        fallDistance = 54;
        fallDistance = dp2px(fallDistance);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        shapeView = (ShapeLoadingView) view.findViewById(R.id.shapeLoadingView);
        indicationView = (ImageView) view.findViewById(R.id.indication);
        promptView = (TextView) view.findViewById(R.id.promptTV);
        // -1 is the "not set" value from readAttributes, so the prompt keeps its layout style
        // unless an appearance was given.
        if (textAppearanceRes != -1) {
            promptView.setTextAppearance(getContext(), textAppearanceRes);
        }
        // Must come after promptView is found; it also hides the prompt when no text attribute was
        // set.
        setLoadingText(loadingText);
        addView(view, params);
    }

    private void startLoading(long delay) {
        // Does nothing while already loading, so repeated VISIBLE calls do not start a second
        // bounce chain.
        if (!loading) {
            loading = true;
            Log.d("loading", "startLoading delay=" + delay);
            // Drops any pending start before posting again; a delay of 0 or less posts it without
            // delay.
            ThreadUtils.removeCallbacks(0, fallRunnable);
            if (delay > 0) {
                ThreadUtils.postDelayed(0, fallRunnable, delay);
            } else {
                ThreadUtils.post(0, fallRunnable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain and the pending runnable so they do not keep running once the view has
        // left the window.
        stopLoading();
    }

    private void stopLoading() {
        // The flag is cleared before cancelling because cancel() also delivers onAnimationEnd,
        // whose startFreeFall/startRising call then sees loading false and returns.
        loading = false;
        Log.d("loading", "stopLoading ");

        if (riseAnimatorSet != null) {
            riseAnimatorSet.cancel();
            riseAnimatorSet.removeAllListeners();
            // Listeners are removed from the child animators as well as the set, so no callback
            // from a cancelled half can restart the chain.
            for (Animator animator : riseAnimatorSet.getChildAnimations()) {
                animator.removeAllListeners();
            }
            riseAnimatorSet = null;
        }

        if (fallAnimatorSet != null) {
            fallAnimatorSet.cancel();
            fallAnimatorSet.removeAllListeners();
            for (Animator animator : fallAnimatorSet.getChildAnimations()) {
                animator.removeAllListeners();
            }
            fallAnimatorSet = null;
        }

        // Covers a stop that arrives inside the 200 ms start delay, before fallRunnable has run.
        ThreadUtils.removeCallbacks(0, fallRunnable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE starts the bounce after 200 ms; INVISIBLE and GONE both stop it.
        if (visibility == View.VISIBLE) {
            startLoading(200);
        } else {
            stopLoading();
        }
    }

    public void setLoadingText(CharSequence text) {
        // Null or empty text hides the prompt; the text is set either way, so promptView must
        // already exist.
        if (TextUtils.isEmpty(text)) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
        }
        promptView.setText(text);
    }

    // Rising half of the bounce; when it ends the free fall starts again.
    public void startRising() {
        if (loading) {
            // The shape moves from fallDistance back to 0 while the indicator widens from 0.2 to 1
            // scale.
            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(shapeView,
                    "translationY",
                    fallDistance, 0);
            ObjectAnimator indicationAnimation = ObjectAnimator.ofFloat(indicationView, "scaleX", 0.2f, 1);
            ObjectAnimator rotateAnimation = null;
            // Rotation depends on the shape: rectangles turn to -120 degrees, triangles and
            // circles to 180.
            switch (shapeView.getShape()) {
                case SHAPE_RECT:
                    rotateAnimation = ObjectAnimator.ofFloat(shapeView, "rotation",
                            0, -120);
                    break;
                case SHAPE_TRIANGLE:
                    rotateAnimation = ObjectAnimator.ofFloat(shapeView, "rotation",
                            0, 180);
                    break;
                case SHAPE_CIRCLE:
                    rotateAnimation = ObjectAnimator.ofFloat(shapeView, "rotation",
                            0, 180);
                    break;
                default:
                    break;
            }

            translationAnimation.setDuration(500);
            rotateAnimation.setDuration(500);

            translationAnimation.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
            rotateAnimation.setInterpolator(new DecelerateInterpolator(interpolatorFactor));

            // Stored before start so stopLoading can cancel this rise.
            riseAnimatorSet = new AnimatorSet();
            // The set's duration applies to every child, so the indicator animation, which sets no
            // duration of its own, also lasts 500 ms.
            riseAnimatorSet.setDuration(500);
            riseAnimatorSet.playTogether(translationAnimation, rotateAnimation, indicationAnimation);
            riseAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Hands off to the fall; this also fires after a cancel, where the loading
                    // check in startFreeFall stops the chain.
                    startFreeFall();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            riseAnimatorSet.start();
        }
    }


    // Falling half of the bounce; when it ends the shape rises again.
    public void startFreeFall() {
        if (loading) {
            Log.d("loading", "freeFall");

            // Moves the shape from 0 down to fallDistance with an accelerating curve while the
            // indicator shrinks from full width to 0.2; unlike the rise, no rotation.
            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(shapeView,
                    "translationY",
                    0, fallDistance);

            ObjectAnimator indication = ObjectAnimator.ofFloat(indicationView, "scaleX", 1, 0.2f);

            translationAnimation.setDuration(500);
            translationAnimation.setInterpolator(new AccelerateInterpolator(interpolatorFactor));

            // Kept in the field so stopLoading can cancel this fall.
            fallAnimatorSet = new AnimatorSet();
            fallAnimatorSet.setDuration(500);
            fallAnimatorSet.playTogether(translationAnimation, indication);
            fallAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Completes the cycle: each fall end starts a rise, and each rise end starts a
                    // fall.
                    startRising();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            fallAnimatorSet.start();
        }
    }
}
