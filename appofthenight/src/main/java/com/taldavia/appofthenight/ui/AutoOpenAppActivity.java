/*
 * Dialog-like activity that offers to launch an installed app described by an Offer passed in the
 * intent extra "extra_feed_offer". onCreate sizes the window to full width and content height,
 * lets touches outside it pass through, and dims what lies behind it. When an offer is present it
 * loads the offer icon with Picasso, fills in an HTML text naming both apps, and wires the button
 * to launch the offer's package and then finish. Without an offer the layout is shown as inflated,
 * with no button action.
 */
package com.taldavia.appofthenight.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.appofthenight.R;
import com.taldavia.core.tools.UITools;
import com.taldavia.nativeo.Offer;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * @brief Dialog-like activity offering to open the installed app of an offer
 */
public class AutoOpenAppActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_open_app);
        setTitle("");

        UITools.lockScreenRotation(this);

        Timber.d("AutoOpenAppActivity onCreate: theme : %s", getTheme().toString());

//        INITIALIZE WINDOW
        {
            // Full screen width but only as tall as its content, so it sits like a dialog over the
            // previous screen.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it;
            // WATCH_OUTSIDE_TOUCH additionally reports those touches to this activity as outside
            // events.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Half dimming of what lies behind; the value applies only because FLAG_DIM_BEHIND is
            // added next.
            lp.dimAmount = 0.50f;
            getWindow().setAttributes(lp);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


            // From Lollipop on, the window draws its own system bar background, drops the
            // translucent status flag, and sets a transparent status bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(getResources().getColor(android.R.color.transparent, null));
                }
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            }

        }

        // Null when the extra is absent, in which case every offer-dependent view setup below is
        // skipped.
        this.offer = getIntent().getParcelableExtra("extra_feed_offer");

        if (offer != null) {
            Picasso.with(this)
                    .load(offer.icon)
                    .into((ImageView) findViewById(R.id.offer_logo));


            Button button = (Button) findViewById(R.id.auto_open_button);
            TextView tvTextAutoOpen = (TextView) findViewById(R.id.autoOpenText);
            // The string resource is formatted with the offer's app name and this app's own name,
            // then parsed as HTML so its markup is rendered.
            tvTextAutoOpen.setText(Html.fromHtml(getString(R.string.auto_open_content,
                    offer.appName, getString(R.string.app_name))));
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            PackageManager pm = getPackageManager();
                            // appStoreId is used as the package name; if the package has no launch
                            // intent, the resulting exception is caught and printed, and the
                            // activity still finishes.
                            Intent i = pm.getLaunchIntentForPackage(offer.appStoreId);
                            // NEW_TASK starts the other app in its own task rather than on top of
                            // this one.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        }

        Timber.d("AutoOpenAppActivity onCreate: theme : %s", getTheme().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsTools.sendScreenViewEvent("AutoOpenActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set once in onCreate from the intent and read later by the button's click listener.
     */
    private Offer offer;
}
