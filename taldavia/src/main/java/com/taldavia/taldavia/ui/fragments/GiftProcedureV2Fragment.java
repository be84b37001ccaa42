/*
 * Runs a gift-unlock flow inside HomeActivity as a paged view. The first page shows how many
 * invitations are still needed and a progress bar, and opens the App Invite dialog.
 * onActivityResult adds the number of invitations sent to a counter kept in GiftsPreferences, then
 * animates the remaining count and the progress. Once the counter reaches NUMBER_OF_INVITATION,
 * unlockShare stores the unlock time, resets the counter to zero and moves to the second page,
 * which shows the gift and its download link. The up button is switched on when the view is
 * created and switched off again in onDestroyView, where the hidden menu actions are also
 * restored.
 */
package com.taldavia.taldavia.ui.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.gifts.Gift;
import com.taldavia.taldavia.preferences.GiftsPreferences;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.tools.UnlockTools;
import com.taldavia.taldavia.ui.HomeActivity;
import com.taldavia.taldavia.ui.adapters.ViewPagerAdapter;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.squareup.picasso.Picasso;

public class GiftProcedureV2Fragment extends Fragment {

    /**
     * Invitations required to unlock a gift. It is also the denominator of the progress percentage
     * and the starting value of the countdown text.
     */
    private static final int NUMBER_OF_INVITATION = 10;

    /**
     * Request code that lets onActivityResult recognise the result of the invite dialog.
     */
    private static final int REQUEST_INVITE = 10;
    private ViewPager pager;

    private GiftsPagerAdapter pagerAdapter;

    private Gift gift;
    private TextView invitationNumber;
    private ProgressBar invitationProgress;
    private Button sendInvitation;

    private Button getGift;
    private TextView congratMessage;
    private TextView price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checks only the action bar, yet casts the activity to HomeActivity, so the host must be
        // a HomeActivity.
        if (getActivity()!=null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((HomeActivity)getActivity()).hideMenuActions();
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        }
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.gifts_procedure_fragment, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);

        // The gift comes from the fragment arguments under HomeActivity.EXTRA_GIFT, so the
        // fragment must be created with arguments.
        gift = getArguments().getParcelable(HomeActivity.EXTRA_GIFT);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((HomeActivity)getActivity()).hideMenuActions();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The adapter is created here, not in onCreateView, because it uses the activity's layout
        // inflater.
        pagerAdapter = new GiftsPagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsTools.sendScreenViewEvent("GiftFragment");
        ((HomeActivity)getActivity()).hideMenuActions();

    }

    @Override
    public void onDestroyView() {
        if (getActivity()!=null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((HomeActivity)getActivity()).showMenuActions();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId()==android.R.id.home){
            // The up button pops the back stack, and the item is still passed to super.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                Log.d("Test invite", "Sended : " + ids.length);
                // Example: with 3 already stored and 2 ids returned, previousNumber is 7 and
                // newNumber is 5, so the text counts down from 7 to 5.
                int previousNumber = NUMBER_OF_INVITATION - GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext());
                int newNumber = NUMBER_OF_INVITATION - (GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()) + ids.length);

                animateTextView(previousNumber, newNumber, invitationNumber, R.string.gift_procedure_invitations_number_message);
                // The counter is persisted before the progress and the unlock check read it back.
                // In the example above it becomes 5, so the progress is 5*100/10 = 50.
                GiftsPreferences.setNumberOfInvitationSent(getActivity().getApplicationContext(), GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()) + ids.length);
                animateProgressBar((GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()) * 100)/ NUMBER_OF_INVITATION);
                // Uses >= so a batch that overshoots the target, say 8 stored plus 4 sent, still
                // unlocks.
                if ((GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()) >= NUMBER_OF_INVITATION)) {
                  unlockShare();
                }
            }
        }
    }

    private void unlockShare() {
        EventLogger.logGiftUnlock(getActivity().getApplicationContext(), ((HomeActivity)getActivity()).mobileAppTracker, GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()));
        // The unlock time is recorded under the gift's bundle name. The counter is then reset so
        // the next gift starts from zero, and the pager moves to the finish page.
        GiftsPreferences.setGiftUnlocked(getActivity(), gift.getBundleName(), System.currentTimeMillis());
        gift.setUnlocked(true);
        GiftsPreferences.setNumberOfInvitationSent(getActivity().getApplicationContext(), 0);
        pager.setCurrentItem(1);
    }

    private void openDialogInvite() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setGoogleAnalyticsTrackingId(getString(R.string.ga_trackingId))
                .build();
        // The result returns to onActivityResult with REQUEST_INVITE.
        startActivityForResult(intent, REQUEST_INVITE);
    }

    private void animateProgressBar(@IntRange(from=0,to=100) int progress) {
        // A progress of zero is shown as 1.
        if (progress == 0) progress = 1;
        // On HONEYCOMB and later the bar animates from its current value to the target over one
        // second with deceleration; on older versions the value is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(invitationProgress, "progress", progress);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator(1.5f));
            animation.start();
        } else {
            invitationProgress.setProgress(progress);
        }
    }

    /**
     * Animate from initialValue to finalValue TextView contained in textView
     * @param initialValue
     * @param finalValue
     * @param textview
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview, @StringRes  final int stringId) {
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
        final int start = Math.min(initialValue, finalValue);
        final int end = Math.max(initialValue, finalValue);
        final int difference = Math.abs(finalValue - initialValue);

        Handler handler = new Handler();
        // Posts one delayed text update per step, so difference + 1 updates in total, all on the
        // same Handler.
        for (int count = 0; count<= difference; ++count) {
            // The delay grows with count. For difference 2: count 0 gives 0 ms; count 1 gives the
            // interpolation of 0.5, 1-(0.5)^3 = 0.875, which is 88 after rounding and then times
            // 1, so 88 ms; count 2 gives 100*2 = 200 ms. With difference 0 the ratio is NaN and
            // rounds to 0, so the single update is immediate.
            final int time = Math.abs(Math.round(decelerateInterpolator.getInterpolation(((float) count)/ difference)*100)*count);
            // When counting down, each step shows initialValue minus count, for example 7, 6, 5
            // for 7 to 5.
            final int finalCount = initialValue >= finalValue ? initialValue - count: count;
            handler.postDelayed(new Runnable() {

                public void run() {
                    // The update may run after the fragment is detached, and getString needs an
                    // attached activity, so such updates are dropped.
                    if (textview != null && getActivity() != null) {
                        textview.setText(Html.fromHtml(getString(stringId, finalCount)));
                    }
                }
            }, time);
        }
    }

    /**
     * Builds the pager's pages on demand, and stores the child views of the page it builds in the
     * fragment's fields so that onActivityResult and unlockShare can update them.
     */
    public class GiftsPagerAdapter extends ViewPagerAdapter {
        final Activity act;

        public GiftsPagerAdapter(Activity act) {
            this.act = act;
        }

        @Override
        public int getCount() {
            // Reports four pages although only positions 0 and 1 have their own layouts.
            return 4;
        }

        @Override
        public View getView(int position, ViewPager pager) {
            View v;
            LayoutInflater inflater = act.getLayoutInflater();
            switch (position) {
                // default sits before case 0, so every position other than 1 builds the invitation
                // page. Each such build reassigns invitationNumber and invitationProgress to the
                // newest view.
                default:
                case 0:
                    v = inflater.inflate(R.layout.gift_procedure_v2, null);
                    TextView invitationFriendsText = ((TextView)v.findViewById(R.id.gift_procedure_invitations_message));
                    invitationFriendsText.setText(Html.fromHtml(getString(R.string.gift_procedure_invitations_message)));
                    invitationNumber = (TextView)v.findViewById(R.id.invitation_number);
                    invitationProgress = (ProgressBar)v.findViewById(R.id.invitation_progress);
                    sendInvitation = (Button)v.findViewById(R.id.send_invitation);
                    // The number first shows the full target, and the animation below then counts
                    // it down to the invitations still needed, for example from 10 to 7 when 3 are
                    // stored.
                    invitationNumber.setText(Html.fromHtml(getString(R.string.gift_procedure_invitations_number_message, NUMBER_OF_INVITATION)));
                    // The progress is restored from the stored counter whenever this page is
                    // built.
                    animateProgressBar((GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()) * 100)/ NUMBER_OF_INVITATION);
                    animateTextView(NUMBER_OF_INVITATION, NUMBER_OF_INVITATION - GiftsPreferences.getNumberOfInvitationSent(getActivity().getApplicationContext()), invitationNumber, R.string.gift_procedure_invitations_number_message);
                    sendInvitation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDialogInvite();
                        }
                    });

                    break;
                case  1:
                    v = inflater.inflate(R.layout.gifts_procedure_finish_fragment, null);
                    congratMessage = (TextView)v.findViewById(R.id.congrat_message);
                    price = (TextView) v.findViewById(R.id.price);
                    getGift = (Button)v.findViewById(R.id.get_gift);
                    // Loads the gift icon, fitted and centre-cropped into the logo view.
                    Picasso.with(getActivity())
                            .load(gift.getAppIcon())
                            .fit()
                            .centerCrop()
                            .into((ImageView) v.findViewById(R.id.gift_logo));
                    congratMessage.setText(getString(R.string.gift_procedure_invitations_congrat, gift.getAppName()));
                    price.setText(getString(R.string.price_display, gift.getPrice()));
                    getGift.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the download link for the gift's bundle name.
                            UITools.launchUrl(getActivity(), UnlockTools.getGiftDownloadLink(getActivity(), gift.getBundleName()));
                        }
                    });
                    break;
            }

            return v;

        }
    }





}
