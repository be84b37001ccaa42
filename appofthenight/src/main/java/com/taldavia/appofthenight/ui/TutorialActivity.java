/*
 * Onboarding screen shown in place of the home screen until the tutorial is marked as shown. After
 * the base init it adds three intro slides, each with a title, text, illustration and the primary
 * color as background. The other overrides only delegate to the base class.
 */
package com.taldavia.appofthenight.ui;

import android.os.Bundle;

import com.taldavia.appofthenight.R;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class TutorialActivity extends AbstractTutorialActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Slides appear in the order they are added, from page 1 to page 3.
        addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_page1_title),
                getString(R.string.tutorial_page1_text),
                R.drawable.tutorial_illustration01,
                getResources().getColor(R.color.primary)));
        addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_page2_title),
                getString(R.string.tutorial_page2_text),
                R.drawable.tutorial_illustration02,
                getResources().getColor(R.color.primary)));

        addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_page3_title),
                getString(R.string.tutorial_page3_text),
                R.drawable.tutorial_illustration03,
                getResources().getColor(R.color.primary)));
    }

    @Override
    public void onSkipPressed() {
        super.onSkipPressed();
    }

    @Override
    public void onDonePressed() {
        super.onDonePressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
