/*
 * Shows a list of friends given as JSON objects, lets the user toggle rows on and off, and enables
 * an invite button once enough rows are selected. The host must call setFriendsList and
 * setFriendsToInvite before onActivityCreated, because autoSelect reads the list size and
 * refreshInviteButtonStatus reads the required count. Selected rows are kept as positions in
 * checkedItems. The click handler, the adapter's row colouring and the invite step all share that
 * set. Inviting gathers the "id" string of each selected friend and passes the list to the hosting
 * FacebookFriendsPickerActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.Constants;
import com.taldavia.taldavia.ui.FacebookFriendsPickerActivity;
import com.taldavia.taldavia.ui.widgets.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsListFragment extends ListFragment {

    /**
     * Colour resource id, not a colour value; it is resolved through getResources().getColor each
     * time a row is painted as selected.
     */
    private static final int CHECKED_BACKGROUND_COLOR = R.color.material_light_blue_500;
    FacebookFriendsAdapter facebookFriendsAdapter;
    List<JSONObject> friendsList;
    int friendsToInvite;
    Button inviteButton;
    /**
     * Positions of the selected rows. Because it is a set, clicking a row twice removes it again.
     * getView reads it to colour recycled rows and inviteFriends reads it to collect ids.
     */
    Set<Integer> checkedItems;

    public FacebookFriendsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.facebook_friends_list_view, container, false);
        inviteButton = (Button)v.findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFriends();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new set on each activity creation, so selections are rebuilt by autoSelect rather than
        // carried over.
        checkedItems = new HashSet<>();
        // autoSelect runs before refreshList so the first getView calls already paint the
        // preselected rows, and before the button refresh so those rows count toward the total.
        autoSelect();
        refreshList();
        refreshInviteButtonStatus();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The tapped view is recoloured directly because the adapter is not notified; getView
        // applies the same colour rule when the row is bound again.
        if (v != null) {
            int resColor;
            if (checkedItems.contains(position)) {
                checkedItems.remove(position);
                resColor = R.color.transparent;
            } else {
                checkedItems.add(position);
                resColor = CHECKED_BACKGROUND_COLOR;
            }
            v.setBackgroundColor(getResources().getColor(resColor));
            refreshInviteButtonStatus();
        }

    }

    public void setFriendsList(List<JSONObject> friendsList) {
        this.friendsList = friendsList;
    }

    public void setFriendsToInvite(int invites) {
        this.friendsToInvite = invites;
    }

    private void autoSelect() {
        // Clamped to the list size, so with 3 friends and a larger default only positions 0, 1 and
        // 2 are preselected. An empty list preselects nothing.
        int realAutoSelect =  Math.min(Constants.FACEBOOK_DEFAULT_AUTOSELECT, friendsList.size());
        for (int i=0; i< realAutoSelect; i++) {
            checkedItems.add(i);
        }
    }

    private void refreshInviteButtonStatus() {
        // Enabled once the selection reaches the required count; a required count of zero or less
        // is always enabled. With 5 required and 2 selected the label shows 3 remaining.
        if (checkedItems.size() >= friendsToInvite) {
            inviteButton.setEnabled(true);
            inviteButton.setText(getString(R.string.text_invite));
        } else {
            inviteButton.setEnabled(false);
            String remaining = String.format(getString(R.string.facebook_remaining_invites), friendsToInvite - checkedItems.size());
            inviteButton.setText(remaining);
        }
    }

    private void inviteFriends() {
        FacebookFriendsPickerActivity act = (FacebookFriendsPickerActivity)getActivity();
        ArrayList<String> tokensList = new ArrayList<String>();
        // HashSet iteration order is not list order, so the ids may not follow the on-screen
        // order. A friend without an "id" is skipped after its stack trace is printed.
        for (Integer position : checkedItems){
            try {
                tokensList.add(facebookFriendsAdapter.getItem(position).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cast means this fragment may only be hosted by FacebookFriendsPickerActivity.
        act.friendsSelected(tokensList);
    }

    public void refreshList() {
        // A new adapter is built over the same list object each time this is called.
        facebookFriendsAdapter = new FacebookFriendsAdapter(getActivity(), R.layout.facebook_friends_list_item, friendsList);
        setListAdapter(facebookFriendsAdapter);
        // The ListView's own multiple-choice state is not read anywhere here; colouring and
        // inviting rely only on checkedItems.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private class FacebookFriendsAdapter extends ArrayAdapter<JSONObject> {

        private final List<JSONObject> friends;
        private final LayoutInflater mInflater;

        public FacebookFriendsAdapter(Context context, int itemViewResourceId, List<JSONObject> friends) {
            // The superclass is built without the data, so getItem and getCount are overridden to
            // read friends directly. A null list shows as empty.
            super(context, itemViewResourceId);
            this.friends = friends;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public JSONObject getItem(int position) {
            return friends != null ? friends.get(position) : null;
        }

        @Override
        public int getCount() {
            return friends == null ? 0 : friends.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Inflates a new row only when no recycled view is offered, and caches its child views
            // in a ViewHolder stored as the tag.
            if (v == null) {
                v = mInflater.inflate(R.layout.facebook_friends_list_item, null);
                holder = new ViewHolder();
                holder.rowLayout = (CheckableRelativeLayout)v.findViewById(R.id.row_layout);
                holder.profilePicture = (ImageView) v.findViewById(R.id.friend_picture);
                holder.name = (TextView) v.findViewById(R.id.friend_name);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            JSONObject friendInfos = friends.get(position);
            if (friendInfos != null) {
                try {
                    int resColor;
                    // The background is set on every bind, in both cases, because a recycled row
                    // still carries the colour of the position it last showed.
                    if (checkedItems.contains(position)) {
                        resColor = CHECKED_BACKGROUND_COLOR;
                    } else {
                        resColor = R.color.transparent;
                    }
                    holder.rowLayout.setBackgroundColor(getResources().getColor(resColor));
                    holder.name.setText(friendInfos.getString("name"));
                    friendInfos.getJSONObject("picture").getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return v;
        }
    }

    /**
     * Static holder for a row's child views, so getView avoids repeating findViewById on recycled
     * rows.
     */
    private static class ViewHolder {
        private CheckableRelativeLayout rowLayout;
        private ImageView profilePicture;
        private TextView name;

    }


}
