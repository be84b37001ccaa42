/*
 * Shows an app description in an expandable text view that, while collapsed, holds a cut preview
 * ending in a coloured read-more label. getView inflates the layout and keeps the view in a static
 * field, so it must run before setDescriptionText. setDescriptionText stores the full text and,
 * after the next layout, builds the preview and saves it in textCollapsed. The action-view
 * callback then uses textCollapsed to put the preview back each time the view collapses. All state
 * is static, so only the most recently inflated view is served.
 */
package com.taldavia.taldavia.extensions.abTest;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class ABTestDescriptionWrapper {
    private static ExpandableTextView appDescriptionViewABTest;
    private static String text;
    private static String textCollapsed;

    public static boolean isVariationLoaded() {
        return true;
    }

    public static void getVariation(OnVariationLoaded mCallback) {
        mCallback.onVariationLoaded();
    }

    public interface OnVariationLoaded{void onVariationLoaded();}

    public static View getView(LayoutInflater inflater, ViewGroup container, final Context mContext) {
        View v = inflater.inflate(R.layout.offers_list_view, container, false);

        appDescriptionViewABTest = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
        appDescriptionViewABTest.setInterpolator(new DecelerateInterpolator(1.5f));
        // Four lines show while collapsed, and the preview below is cut within the first three so
        // the label fits on the fourth.
        appDescriptionViewABTest.getInternalTextView().setMaxLines(4);
        appDescriptionViewABTest.setOnActionViewUpdate(new ExpandableTextView.OnActionViewUpdate<Button>() {
            @Override
            public void onActionViewUpdate(Button view, boolean mCollapsed) {
                // The button label stays blank because the read-more wording is part of the text
                // itself.
                view.setText("");
                // Until setDescriptionText has built a preview, textCollapsed is null and the full
                // text is shown.
                if (mCollapsed && textCollapsed != null) {

                    appDescriptionViewABTest.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                        @Override
                        public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                            if (!isExpanded) {
                                String more = "... " + mContext.getString(R.string.description_read_more);
                                String text = textCollapsed + more;
                                Spannable s = new SpannableString(text);
                                // more starts with "... ", so start skips the three dots and
                                // colours from the space to the end. With a 100-char preview and a
                                // 9-char label, more is 13 long, start is 103 and end is 113, the
                                // full text length.
                                int start = textCollapsed.length() + 3;
                                int end = start + more.length() - 3;
                                s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(s);
                            }

                        }
                    });

                } else {
                    appDescriptionViewABTest.getInternalTextView().setText(ABTestDescriptionWrapper.text); //No collapsed preview: show the full text
                }
            }
        });
        return v;
    }


    public static void setDescriptionText(String descriptionText, TextView appDescriptionView, final Context mContext) {
        text = descriptionText;
        appDescriptionViewABTest.setText(text);
        final ViewTreeObserver viewTreeObserver = appDescriptionViewABTest.getInternalTextView().getViewTreeObserver();
        // Line counts exist only after layout, so the work waits for the next global layout. The
        // listener removes itself first so it runs once, and before API 16 the remover has the
        // older name.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = appDescriptionViewABTest.getInternalTextView().getViewTreeObserver();


                if (Build.VERSION.SDK_INT < 16)
                    obs.removeGlobalOnLayoutListener(this);
                else
                    obs.removeOnGlobalLayoutListener(this);

                if (appDescriptionViewABTest.getInternalTextView().getLineCount() > 3 && !appDescriptionViewABTest.isExpanded()) { //More than 3 lines while collapsed: build a preview

                    int lineEndIndex = appDescriptionViewABTest.getInternalTextView().getLayout().getLineEnd(2);
                    String more = "... " + mContext.getString(R.string.description_read_more);
                    // Cuts 1.5 times the suffix length back from the end of the third line
                    // (getLineEnd(2), lines count from 0) to make room for the suffix. With a line
                    // end of 180 and a 13-char suffix, 19 chars go and the preview keeps 161.
                    // Math.max keeps the cut from going below 0.
                    String preview = appDescriptionViewABTest.getInternalTextView().getText().subSequence(0, Math.max(0, lineEndIndex - (int) (more.length() * 1.5))).toString();
                    String text = preview + more;
                    Spannable s = new SpannableString(text);
                    int start = preview.length() + 3;
                    int end = start + more.length() - 3;
                    s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    appDescriptionViewABTest.getInternalTextView().setText(s);
                    // Saved so the collapse listener can rebuild the same preview.
                    textCollapsed = preview;
                } else {
                    appDescriptionViewABTest.setText(ABTestDescriptionWrapper.text); //3 lines or fewer: show the full text
                }
            }
        });
    }
}
