/*
 * Shows a friend picker built from a JSON array string and hands the chosen invite tokens back as
 * an activity result. onCreate parses the extras into a list of JSONObjects and an invite quota.
 * It gives both to a FacebookFriendsListFragment before attaching it. friendsSelected puts the
 * token list into the result Intent and closes the picker. Adjust session tracking follows
 * onResume and onPause.
 */
package com.taldavia.taldavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.R;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.ui.fragments.FacebookFriendsListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsPickerActivity extends AppCompatActivity{

  public static final int INVITE_FRIENDS_REQUEST_CODE = 1;
  /**
   * Equal to 1, not Activity.RESULT_OK (-1), so callers must compare the result code against this
   * constant.
   */
  public static final int INVITE_FRIENDS_RESULT_OK= 1;
  public static final String BUNDLE_KEY_FRIENDS_LIST = "friendsList";
  public static final String BUNDLE_KEY_INVITES_REMAINING = "invitesRemaining";
  public static final String BUNDLE_KEY_TOKENS_INVITES_LIST = "tokensInvitesList";

  /**
   * Holds the entries of rawFriendsList in the same order. It stays empty when there are no extras
   * or when parsing fails before the first element.
   */
  List<JSONObject> friendsList;
  JSONArray rawFriendsList;
  Toolbar mActionBar;
  /**
   * Stays 0 when no extras are given, and getInt also returns 0 if the key is absent.
   */
  int friendsToInvite;

  FacebookFriendsListFragment friendsListFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UITools.lockScreenRotation(this);
    setContentView(R.layout.facebook_friends_picker);



    // Set custom actionBar
    mActionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    // Set custom actionBar Title
    mActionBar.setTitle(getString(R.string.text_invite_friends));
    setSupportActionBar(mActionBar);

    friendsList = new ArrayList<>();
    Bundle extras = getIntent().getExtras();
    if(extras!=null)
    {
      String friendsString = extras.getString(BUNDLE_KEY_FRIENDS_LIST);

      try {
        // A parse failure is only logged, leaving friendsList with whatever entries were added
        // before the error.
        rawFriendsList = new JSONArray(friendsString);
        for(int i = 0 ; i<rawFriendsList.length();i++){
          friendsList.add((JSONObject) rawFriendsList.get(i));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Read outside the try, so the quota is set even when the friends JSON cannot be parsed.
      friendsToInvite = extras.getInt(BUNDLE_KEY_INVITES_REMAINING);
    }

    friendsListFragment = new FacebookFriendsListFragment();
    // The fragment gets its data before the transaction below attaches it.
    friendsListFragment.setFriendsList(friendsList);
    friendsListFragment.setFriendsToInvite(friendsToInvite);

      getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,friendsListFragment).commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Adjust.onResume(this);

  }

  @Override
  protected void onPause() {
    super.onPause();
    Adjust.onPause();

  }

  /**
   * The tokens go under BUNDLE_KEY_TOKENS_INVITES_LIST with INVITE_FRIENDS_RESULT_OK, and finish
   * returns them to the caller.
   */
  public void friendsSelected(ArrayList<String> tokensList) {
    Bundle data = new Bundle();
    data.putStringArrayList(BUNDLE_KEY_TOKENS_INVITES_LIST, tokensList);
    Intent intent = new Intent();
    intent.putExtras(data);
    setResult(INVITE_FRIENDS_RESULT_OK,intent);
    finish();
  }


}
