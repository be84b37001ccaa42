/*
 * Runs a three-page swipeable tutorial with a dot indicator and a skip button that closes the host
 * TutorialActivity. Selecting the third page turns the skip button into a styled finish button and
 * sets a flag. Only a click made after that flag is set records the tutorial as finished in the
 * preferences.
 */
package com.taldavia.taldavia.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.ui.TutorialActivity;
import com.taldavia.taldavia.ui.adapters.ViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragment extends Fragment {
	
	ViewPager pager;
	CirclePageIndicator indicator;
	Button skipButton;

	/**
	 * Set once the third page has been selected and never cleared, so swiping back still lets the
	 * button mark the tutorial as finished.
	 */
	boolean isLastPageReached = false;
	
	TutorialPagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tutorial_fragment, container, false);
		
		pager = (ViewPager) v.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) v.findViewById(R.id.pager_indicator);
		skipButton = (Button) v.findViewById(R.id.skip_button);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping before reaching the last page closes the tutorial without recording it
				// as finished.
				if(isLastPageReached)
					GeneralPreferences.setTutorialFinished(getActivity(), true);
				close();
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		
		// The adapter is attached here rather than in onCreateView; it needs the activity, and the
		// pager view already exists by this point.
		pagerAdapter = new TutorialPagerAdapter(getActivity());
		
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
		// The listener is registered on the indicator, because the indicator takes the pager's
		// page-change events and passes them on.
		indicator.setOnPageChangeListener(mPageChangeListener);

	}
	
	
	public void close() {
		// The cast requires that the host is a TutorialActivity.
		TutorialActivity act = (TutorialActivity) getActivity();
		
		act.close();
	}
	
	public class TutorialPagerAdapter extends ViewPagerAdapter {
		
		final Activity act;

        public TutorialPagerAdapter(Activity act)  {
            this.act = act;
        }

        @Override
        public View getView(int position, ViewPager pager) {
        	// Each page is inflated with no parent, so the pager adds the view itself.
        	View v = act.getLayoutInflater().inflate(R.layout.tutorial_page, null);
        	
        	ImageView pagePicture = (ImageView) v.findViewById(R.id.picture);
        	TextView pageText = (TextView) v.findViewById(R.id.text);
        	
        	Drawable image = null;
        	String text = "";
        	
        	// Only positions 0 to 2 get an image and text; any other position would show no image
        	// and empty text, and getCount keeps positions in that range.
        	if(position == 0) {
        		image = getResources().getDrawable(R.drawable.tutorial_page_1);
        		text = getString(R.string.tutorial_page1_text);
        	}
        	if(position == 1) {
        		image = getResources().getDrawable(R.drawable.tutoriel_page_2_final);
        		text = getString(R.string.tutorial_page2_text);
        	}
        	if(position == 2) {
        		image = getResources().getDrawable(R.drawable.tutorial_page_3);
        		text = getString(R.string.tutorial_page3_text);
        	}

			pagePicture.setImageDrawable(image);

        	pageText.setText(text);
        	
            return v;

        }

        @Override
        public int getCount() {
            return 3;
        }

    }
	
	final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
	        // Index 2 is the last of the three pages; reaching it restyles the button and enables
	        // finishing.
	        if (position == 2) {
                skipButton.setText(getString(R.string.tutorial_last_button));
                skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                skipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_background_white));
                isLastPageReached = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
