/*
 * Shows a dimmed panel naming an offer's app, started by ABTestAutoOpenWrapper with the offer
 * under "extra_feed_offer". Its button opens that app and logs an open event. A touch outside the
 * panel or the back key logs a close event, and each of these paths finishes the activity.
 */
package com.taldavia.taldavia.extensions.abTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.tracking.GoogleAnalyticsTools;

public class AutoOpenAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_open_app);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // NOT_TOUCH_MODAL lets touches outside the window reach what is behind it.
        // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE, which onTouchEvent uses
        // to close the panel.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Half-dims the screen behind the panel, and FLAG_DIM_BEHIND below turns the dimming on.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final StandardOffer o = getIntent().getParcelableExtra("extra_feed_offer");

        ((TextView) findViewById(R.id.offer_name)).setText(o.getAppName());
        Button b = (Button) findViewById(R.id.auto_open_button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app opens first, then the event is logged and the panel closes, whether or
                // not the launch succeeded.
                ABTestAutoOpenWrapper.automaticOpenApplication(AutoOpenAppActivity.this, o);
                GoogleAnalyticsTools.sendEvent("", "auto_open_activity_click_open", "");
                AutoOpenAppActivity.this.finish();
            }
        });
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.d("action", action + "");
        // Only outside touches close the panel, and other events get the default handling.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            GoogleAnalyticsTools.sendEvent("", "auto_open_activity_click_close", "");
            this.finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        GoogleAnalyticsTools.sendEvent("", "auto_open_activity_click_close", "");
        super.onBackPressed();
    }
}
