// Stand-in for ExpandableTextView in the form this code calls (the served 0.1.4 lacks these members): its inflated children, a text shown collapsed to a few lines and an action button, which expand and collapse it.
package com.ms.square.android.expandabletextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /** Lets the caller restyle the action view after each change of state. */
    public interface OnActionViewUpdate<T extends View> {
        void onActionViewUpdate(T view, boolean collapsed);
    }

    private static final int DEFAULT_COLLAPSED_LINES = 8;
    private static final long ANIMATION_DURATION = 300;

    private TextView textView;
    private Button actionButton;
    private boolean collapsed = true;
    private int collapsedMaxLines = DEFAULT_COLLAPSED_LINES;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private OnExpandStateChangeListener expandStateChangeListener;
    private OnActionViewUpdate<? super Button> actionViewUpdate;

    /**
     * The attributes go only to LinearLayout; the library's own attributes, such as the collapsed
     * line count and the animation duration, are not read here, so the defaults of 8 lines and 300
     * ms apply.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The layout gives the text (child 0, expandable_text) and the action view (child 1, expand_collapse). */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are taken by position, not found by the expandable_text and expand_collapse
        // ids as in the library, so a layout that puts other views first gets the wrong ones here.
        textView = (TextView) getChildAt(0);
        textView.setMaxLines(collapsedMaxLines);
        textView.setOnClickListener(this);
        actionButton = (Button) getChildAt(1);
        actionButton.setOnClickListener(this);
        updateActionView();
    }

    public TextView getInternalTextView() {
        return textView;
    }

    public boolean isExpanded() {
        return !collapsed;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.expandStateChangeListener = listener;
    }

    public void setOnActionViewUpdate(OnActionViewUpdate<? super Button> update) {
        this.actionViewUpdate = update;
        updateActionView();
    }

    /** Shows a new text, collapsed. */
    public void setText(CharSequence text) {
        if (!collapsed) {
            collapsed = true;
            textView.setMaxLines(collapsedMaxLines);
        }
        textView.setText(text);
        updateActionView();
    }

    @Override
    public void onClick(View view) {
        if (collapsed) {
            // The collapsed line count is whatever the text view holds when it is expanded.
            collapsedMaxLines = textView.getMaxLines();
        }
        collapsed = !collapsed;
        updateActionView();
        final int startHeight = textView.getHeight();
        textView.setMaxLines(collapsed ? collapsedMaxLines : Integer.MAX_VALUE);
        textView.measure(MeasureSpec.makeMeasureSpec(textView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, textView.getMeasuredHeight());
        animator.setInterpolator(interpolator);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                textView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.requestLayout();
                if (expandStateChangeListener != null) {
                    expandStateChangeListener.onExpandStateChanged(textView, !collapsed);
                }
            }
        });
        animator.start();
    }

    private void updateActionView() {
        // The action button here always stays visible, even when the text fits within the
        // collapsed lines, whereas the library hides it in that case.
        actionButton.setText(collapsed ? "More" : "Less");
        if (actionViewUpdate != null) {
            actionViewUpdate.onActionViewUpdate(actionButton, collapsed);
        }
    }
}
