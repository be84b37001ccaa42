/*
 * Tracks one gesture at a time in downX, swiping and velocityTracker: ACTION_DOWN starts tracking
 * only when canDismiss allows it, ACTION_MOVE moves and fades the view once the finger passes the
 * touch slop, and ACTION_UP or ACTION_CANCEL chooses between sliding out and springing back, then
 * resets that state. The listener returns false until a swipe has started, so the view still gets
 * its press and click.
 */
package com.taldavia.taldavia.ui.widgets.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways to dismiss it: the view follows the finger and fades, and
 * once dragged past half its width, or flung, it slides out and onDismiss is called. A shorter
 * drag puts it back; a touch without a drag stays a click.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on every down; onDismiss runs after the slide-out animation ends, before
     * the view's translation and alpha are reset.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.slop = vc.getScaledTouchSlop();
        // Sixteen times the system's minimum fling speed, so only a quick flick dismisses a view
        // that was dragged less than half its width.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false leaves the down to the view itself, so a tap without a drag
                // still clicks.
                return false;

            case MotionEvent.ACTION_MOVE:
                // No tracker means canDismiss refused this gesture, so its moves are ignored.
                if (velocityTracker == null)
                    break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Once set, swiping stays true until the gesture ends, even if the finger comes
                // back inside the slop.
                if (Math.abs(deltaX) > slop)
                    swiping = true;
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: on a 400 px wide view a 100 px drag
                    // gives 0.75, and 400 px or more gives 0.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null)
                    break;
                boolean wasSwiping = swiping;
                float dx = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A cancel never dismisses. On a 400 px view a 250 px drag dismisses at any speed,
                // while a 150 px rightward drag dismisses only with a rightward velocity of at
                // least minFlingVelocity.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && swiping
                        && (Math.abs(dx) > view.getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (dx < 0)));
                if (dismiss) {
                    view.animate().translationX(dx < 0 ? -view.getWidth() : view.getWidth()).alpha(0)
                            .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is put back only after onDismiss, and the listener is
                            // cleared so later animations on the same view do not call onDismiss
                            // again.
                            callbacks.onDismiss(view, token);
                            view.setTranslationX(0);
                            view.setAlpha(1f);
                            view.animate().setListener(null);
                        }
                    });
                } else if (swiping) {
                    view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // Every gesture that obtained a tracker recycles it here, so the next down obtains
                // a fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                return wasSwiping;
        }
        return false;
    }
}
