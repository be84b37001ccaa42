/*
 * Shows a tutorial fragment under a toolbar on a screen whose rotation is locked. It reports
 * resume and pause to Adjust and sends a screen view to analytics on each resume. When close is
 * called, it returns a result to the activity that started it and finishes.
 */
package com.taldavia.taldavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.ui.fragments.TutorialFragment;

public class TutorialActivity extends AppCompatActivity {
	/**
	 * Callers pass this value to startActivityForResult and check it again when the result comes
	 * back.
	 */
	public static final int TUTORIAL_REQUEST_CODE = 1;
	/**
	 * This hides Activity.RESULT_OK, which is -1; callers get 1 and must compare against this
	 * class's constant.
	 */
	public static final int RESULT_OK = 1;
	Toolbar mActionBar;
	TutorialFragment tutorialFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UITools.lockScreenRotation(this);
		setContentView(R.layout.toolbar_fragment_container);

		mActionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);

		mActionBar.setTitle(getString(R.string.app_name));
		setSupportActionBar(mActionBar);

		tutorialFragment = new TutorialFragment();

		// Using replace leaves this fragment as the only one in the container, including when the
		// activity is recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, tutorialFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with Adjust.onPause in onPause.
		Adjust.onResume(this);
		GoogleAnalyticsTools.sendScreenViewEvent("TutorialActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}



	/**
	 * Returns an empty result intent to the caller that started this screen, for example with
	 * TUTORIAL_REQUEST_CODE.
	 */
	public void close() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
}
