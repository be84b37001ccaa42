/*
 * Lists the unlocked gifts and fills a top row about the next gift to unlock. The host passes the
 * full gift list through setGiftsFullList. Each onResume derives the unlocked list and the next
 * gift from it through GiftManager, then refreshUI redraws the top row and rebuilds the list
 * adapter. A row's button opens that gift's download link, and the top row's button asks
 * HomeActivity to unlock the next gift. HomeActivity's menu actions are hidden while this fragment
 * is resumed and shown again on destroy, so the fragment expects HomeActivity as its host.
 */
package com.taldavia.taldavia.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.gifts.Gift;
import com.taldavia.taldavia.preferences.GiftsPreferences;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.tools.GiftManager;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.tools.UnlockTools;
import com.taldavia.taldavia.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the unlocked gifts, under a top row that either offers the next gift to unlock or shows
 * the days left before it can be unlocked; with no gift left to unlock, the top row is hidden.
 */
public class GiftsListFragment extends ListFragment {

	/**
	 * Replaced on every refreshList; downloadGift reads gifts through it, using the position that
	 * a row's click listener captured.
	 */
	GiftsAdapter adapter;
	/**
	 * Source list handed in by setGiftsFullList before the fragment resumes; once set it is never
	 * null, because null input becomes an empty list.
	 */
	List<Gift> giftsFullList;
	List<Gift> unlockedGiftsList;
	/**
	 * Null when GiftManager finds no gift left to unlock, which makes refreshTopRow hide the top
	 * row.
	 */
	Gift nextGift;
	
	//top row elements
	ImageView iconTopRow;
	TextView firstLineTopRow;
	TextView secondLineTopRow;
	Button buttonTopRow;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gifts_list_view, container, false);
        
        // The top row reuses the item layout's view ids, so its name and price fields carry the
        // top row's two text lines.
        ViewGroup topRow = (ViewGroup) v.findViewById(R.id.new_gift);
        topRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_background_white));
        
        //initialize top row elements
        iconTopRow = (ImageView) topRow.findViewById(R.id.gift_icon);
        firstLineTopRow = (TextView) topRow.findViewById(R.id.gift_name);
        secondLineTopRow = (TextView) topRow.findViewById(R.id.gift_price);
        buttonTopRow = (Button) topRow.findViewById(R.id.gift_download_button);
        
        return v;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public void onResume() {
    	super.onResume();    	
    	// The cast assumes HomeActivity is the host; the menu actions hidden here are shown again
    	// in onDestroy.
    	HomeActivity act = (HomeActivity) getActivity();
        act.hideMenuActions();
        
        // Must run before refreshUI, which reads the nextGift and unlockedGiftsList computed here;
        // giftsFullList has to be set by this point.
        processGiftsList();
        
    	refreshUI();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	HomeActivity act = (HomeActivity) getActivity();
        act.showMenuActions();
    }
    
    public void close() {
    	getActivity().getSupportFragmentManager().popBackStack();
    }
    
    private void processGiftsList() {
    	unlockedGiftsList = GiftManager.getUnlockedGiftsList(giftsFullList);
    	//get the next gift to unlock
    	nextGift = GiftManager.getNextGift(giftsFullList);
    }
    
    public void setGiftsFullList(List<Gift> giftsList) {
    	giftsFullList = giftsList != null ? giftsList : new ArrayList<Gift>();
    }
    
	public void refreshUI() {
    	refreshTopRow();
    	refreshList();
    }
    
    private void refreshTopRow() {
    	// Hides the whole row through the icon's parent, the top-row view group found in
    	// onCreateView.
    	if (nextGift == null) {
    		((View) iconTopRow.getParent()).setVisibility(View.GONE);
    		return;
    	}
    	long latestUnlockDate = GiftsPreferences.getLatestUnlockDate(getActivity());
    	int waitDays = nextGift.getWaitTime();
    	
    	//check if next gift is available, else display remaining time
    	if(!DateTools.isStillYoungerDays(System.currentTimeMillis(), latestUnlockDate, waitDays)) {
    		iconTopRow.setImageDrawable(getResources().getDrawable(R.drawable.gift_icon));
    		firstLineTopRow.setText(getString(R.string.gifts_new_text_1));
    		secondLineTopRow.setText(getString(R.string.gifts_new_text_2));
    		buttonTopRow.setVisibility(View.VISIBLE);
    		buttonTopRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_material_amber));
    		buttonTopRow.setText(getString(R.string.gifts_new_button_text));
    		// The listener reads the nextGift field at click time, so it unlocks whatever gift the
    		// last processGiftsList chose.
    		buttonTopRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					((HomeActivity)getActivity()).unlockGift(nextGift);
				}});
    	} else {
    		
    		iconTopRow.setImageDrawable(getResources().getDrawable(R.drawable.gift_icon_disabled));
    		firstLineTopRow.setText(getString(R.string.gifts_wait_text));
    		// Example: a latest unlock at time T and a wait of 3 days give a ready time of T plus
    		// 3 days; at T plus 1 day the text shows the day count that DateTools.daysDifference
    		// returns between that ready time and now, about 2.
    		long waitTimeInMillis = DateTools.convertDaysToMilliseconds(nextGift.getWaitTime());
    		secondLineTopRow.setText(String.format(getString(R.string.gifts_remaining_time_text), DateTools.daysDifference(latestUnlockDate + waitTimeInMillis, System.currentTimeMillis())));
    		buttonTopRow.setVisibility(View.GONE);
    	}
    	
    }
    
    private void refreshList() {
    	
    	// A new adapter is built on each refresh and bound to the current unlockedGiftsList
    	// itself, not a copy.
    	adapter = new GiftsAdapter(getActivity(), R.layout.gifts_list_item, unlockedGiftsList);
		setListAdapter(adapter);

    }
    
    /**
     * No list is passed to ArrayAdapter; the adapter's own list backs getItem, getCount and
     * getView instead.
     */
    private class GiftsAdapter extends ArrayAdapter<Gift> {
    	
    	/* the list of gifts to display */
        private final List<Gift> giftsListA;
        private final LayoutInflater mInflater;

        public GiftsAdapter(Context context, int itemViewResourceId, List<Gift> gifts) {
            super(context, itemViewResourceId);
            this.giftsListA= gifts;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Gift getItem(int i) {
       	 return giftsListA != null ? giftsListA.get(i) : null;
        }

        @Override
        public int getCount() {
       	 // A null list shows as an empty list rather than failing.
       	 return giftsListA == null ? 0 : giftsListA.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	ViewHolder holder;
            // Child views are looked up only for a freshly inflated row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (v == null) {
        		v = mInflater.inflate(R.layout.gifts_list_item, null);
        		
        		holder = new ViewHolder();
        		holder.iconGift = (ImageView)v.findViewById(R.id.gift_icon);
        		holder.nameGift = (TextView)v.findViewById(R.id.gift_name);
        		holder.priceGift = (TextView)v.findViewById(R.id.gift_price);
        		holder.downloadGift = (Button)v.findViewById(R.id.gift_download_button);
        		
        		v.setTag(holder);
            } else {
        		holder = (ViewHolder) v.getTag();
            }
            final Gift gift = giftsListA.get(position);
            
            if (gift != null) {
	    		final Button downloadButton = holder.downloadGift;
            	//set info on widgets
	    		holder.nameGift.setText(gift.getAppName());
	    		
	    		holder.priceGift.setText(String.format(getResources().getString(R.string.price_display), gift.getPrice()));
	    			holder.downloadGift.setText(getString(R.string.text_free_download_short));
	    			// Each bind replaces the recycled button's listener, so a click acts on the
	    			// position this row now shows.
	    			downloadButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							downloadGift(position);
							
						}});
	    		UITools.loadStdGlideImage(parent.getContext(), gift.getAppIcon(), holder.iconGift);
            }
 		return v;
        }
    }
    
    /**
     * Picks the download target. A custom URL wins whenever it is set; otherwise UnlockTools turns
     * the bundle name into a link; a gift with neither opens nothing.
     */
    private void downloadGift(final int giftPos) {    	
    	Gift gift = adapter.getItem(giftPos);
    	
    	if(gift.getBundleName() != null && gift.getCustomDownloadUrl() == null) {
    		UITools.launchUrl(getActivity(), UnlockTools.getGiftDownloadLink(getActivity(), gift.getBundleName()));
    	} else if(gift.getCustomDownloadUrl() != null) {
    		UITools.launchUrl(getActivity(), gift.getCustomDownloadUrl());
    	}
    }
    
    /**
     * Holds a row's child views in the row's tag, so getView skips repeated findViewById lookups.
     */
    private static class ViewHolder{
    	private ImageView iconGift;
    	private TextView nameGift;
    	private TextView priceGift;
    	private Button downloadGift;
    }
}
