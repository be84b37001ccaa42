/*
 * Implements a message center inside a dialog with two modes that share one layout: a list of
 * messages and a details pane for a single message. The list keeps only messages the user has
 * unlocked by opening the app often enough. The adapter sorts them in place and puts read and
 * unread messages under section headers. Tapping a row switches to details mode, marks the message
 * as read and loads its content URL into a WebView, with an optional action button. The close
 * button goes back from details to the list, or dismisses the dialog from the list. The
 * detailsMode flag is the state shared by these steps, and views bound in onCreateDialog must
 * exist before onActivityCreated fills the list.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.extensions.picasso.PicassoCircleTransform;
import com.taldavia.taldavia.model.messages.Message;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.preferences.MessagesPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DateTools;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.ui.HomeActivity;
import com.taldavia.taldavia.ui.NavigatorActivity;
import com.google.android.gms.plus.PlusOneButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deprecation warnings are suppressed for Resources.getDrawable(int) and
 * AlertDialog.Builder.setInverseBackgroundForced, which this class calls.
 */
@SuppressWarnings("deprecation")
public class MessagesCenterDialog extends DialogFragment {

    //Views
    ListView listV;
    /**
     * Details container, shown instead of listV while detailsMode is true.
     */
    ViewGroup detailsV;
    WebView detailsWebview;
    ImageButton closeButton;
    Button actionButton;
    ProgressBar loadingProgress;
    PlusOneButton plusOneButton;
    TextView title;
    TextView date;

    //Data
    List<Message> fullMessagesList;
    /**
     * Messages that pass the openings filter. The adapter keeps this same list and sorts it in
     * place, so its order matches the rows on screen.
     */
    List<Message> toShowMessagesList;
    MessagesAdapter adapter;
    /**
     * Decides which container is visible, which icon the close button shows, and whether the close
     * button goes back or dismisses.
     */
    boolean detailsMode = false;

    public static MessagesCenterDialog newInstance() {
        return new MessagesCenterDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_messages, null);

        //INIT VIEWS
        closeButton = (ImageButton) v.findViewById(R.id.close_button);
        // Routed through backOrClose, so in details mode this button acts as a back arrow rather
        // than closing the dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOrClose();
            }
        });
        listV = (ListView) v.findViewById(R.id.list);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's sorted list, the same list switchToDetails reads
                // from.
                switchToDetails(position);
            }
        });
        detailsV = (ViewGroup) v.findViewById(R.id.details);
        detailsWebview = (WebView) v.findViewById(R.id.details_content);
        initDetailsWebview();
        title = (TextView) detailsV.findViewById(R.id.details_title);
        date = (TextView) detailsV.findViewById(R.id.details_date);
        actionButton = (Button) detailsV.findViewById(R.id.details_action);
        loadingProgress = (ProgressBar) detailsV.findViewById(R.id.progress_details_content_loading);
        plusOneButton = (PlusOneButton) detailsV.findViewById(R.id.plus_one_button);
        // The +1 button points at this app's own Play Store page, built from the package name.
        plusOneButton.initialize(AndroidTools.getPlayStoreURL(getActivity().getPackageName(), false),
                1);

        builder.setView(v);


        // Sets user options and returns the underlying Dialog instance.
        builder.setInverseBackgroundForced(true);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        GoogleAnalyticsTools.sendScreenViewEvent("MessageDialog");
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildToShowMessagesList iterates fullMessagesList. A dialog that the system recreates was
        // not given it through setFullMessagesList, so it takes the host's list.
        if (fullMessagesList == null) {
            setFullMessagesList(((HomeActivity) getActivity()).messagesList);
        }
        // refreshUI uses listV, which is bound in onCreateDialog; DialogFragment builds its dialog
        // before this callback, so the view is already there.
        refreshUI();
    }

    /*************************************************************************************
     * -- PUBLIC DATA METHODS --
     *************************************************************************************/

    public void setFullMessagesList(List<Message> messages) {
        // A null list becomes an empty one, so the loop in buildToShowMessagesList shows nothing
        // instead of failing. A non-null list is kept by reference, so read flags set later change
        // the caller's Message objects too.
        this.fullMessagesList = (messages == null ? new ArrayList<Message>() : messages);
    }


    /*************************************************************************************
     * -- PRIVATE UI METHODS --
     *************************************************************************************/

    public void refreshUI() {
        // Each refresh builds a fresh filtered list and a new adapter, which sorts that list and
        // resets every cached separator state.
        buildToShowMessagesList();
        adapter = new MessagesAdapter(getActivity(), R.layout.messages_list_item, toShowMessagesList);
        listV.setAdapter(adapter);
    }

    /**
     * Keeps a message when the openings count is at least its minimum; for example, with 3
     * openings a message needing 5 is hidden and one needing 3 is shown. A shown message whose
     * order is 0 is flagged read once the tutorial is finished, through setAlreadyRead only,
     * without the MessagesPreferences call that switchToDetails makes.
     */
    private void buildToShowMessagesList() {
        toShowMessagesList = new ArrayList<Message>();
        for (Message m : fullMessagesList) {
            if (GeneralPreferences.getOpeningsCount(getActivity()) >= m.getMinOpenings()) {
                toShowMessagesList.add(m);

                // Mark as already read if needed !
                if (m.getOrder() == 0 && GeneralPreferences.isTutorialFinished(getActivity())) {
                    m.setAlreadyRead(true);
                }
            }
        }
    }

    private void switchToDetails(int position) {
        detailsMode = true;
        refreshMainViews();

        // Build details view
        Message m = adapter.getItem(position);
        // The message is taken by position before messageRead re-sorts the list, because after the
        // re-sort the same position could hold a different message.
        loadDetails(m);

        // Mark message as read
        m.setAlreadyRead(true);
        // The read state is saved with the current time, next to the in-memory flag set just
        // above.
        MessagesPreferences.setMessageRead(getActivity(), m.getId(), System.currentTimeMillis());
        // Re-sorts with the new read flag and clears the cached separator states, so the headers
        // are worked out again for the new order.
        adapter.messageRead();
    }

    private void switchToList() {
        detailsMode = false;
        refreshMainViews();
    }

    /**
     * The list and details containers are never visible together; the close button shows a back
     * arrow in details mode and a close icon in list mode.
     */
    private void refreshMainViews() {
        if (detailsMode) {
            listV.setVisibility(View.GONE);
            detailsV.setVisibility(View.VISIBLE);
            closeButton.setImageDrawable(this.getResources().getDrawable(R.drawable.arrow_left_dark));
        } else {
            listV.setVisibility(View.VISIBLE);
            detailsV.setVisibility(View.GONE);
            closeButton.setImageDrawable(this.getResources().getDrawable(R.drawable.close_dark));
        }
    }

    private void loadDetails(Message m) {
        title.setText(m.getTitle());
        date.setText(DateTools.formatTimestampDate(m.getDate()));

        // The WebView stays hidden behind the progress bar until onPageFinished in
        // initDetailsWebview swaps them.
        loadingProgress.setVisibility(View.VISIBLE);
        detailsWebview.setVisibility(View.GONE);
        detailsWebview.loadUrl(m.getContentURL());
	    detailsWebview.setBackgroundColor(Color.TRANSPARENT);


        // Both action views are hidden first because they are reused from message to message;
        // without this, a button from an earlier message would stay visible.
        plusOneButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        if (m.getAction() != null) {
            if (m.getAction().equals(Message.ACTION_PLUS_ONE)) {
                plusOneButton.setVisibility(View.VISIBLE);
            }
            // A URL action gets a button only when both its label and its target are set;
            // otherwise the message shows no button.
            if (m.getAction().equals(Message.ACTION_URL) && m.getActionText() != null && m.getActionContent() != null) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(m.getActionText());
                // Copied into a final local so the click listener can capture it.
                final String actionContent = m.getActionContent();
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), NavigatorActivity.class);
                        i.putExtra(NavigatorActivity.EXTRA_URL, actionContent);
                        Log.d("webview", "start");
                        startActivity(i);
                    }
                });
            }

            if (m.getAction().equals(Message.ACTION_LAUNCH_TUTORIAL)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.messages_launch_tutorial));
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cast requires the host to be HomeActivity, as onActivityCreated also
                        // does.
                        HomeActivity act = (HomeActivity) getActivity();
                        act.showTutorial();
                        close();
                    }
                });
            }

            if (m.getAction().equals(Message.ACTION_LAUNCH_POLL)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.messages_launch_poll));
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HomeActivity act = (HomeActivity) getActivity();
                        act.showPoll();
                        close();
                    }
                });
            }
        }
    }

    private void initDetailsWebview() {
        detailsWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true after loadUrl keeps every followed link inside this WebView rather than
        // handing it to another app.
        detailsWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reveals the page only once loading ends, undoing what loadDetails did before the
                // load started.
                loadingProgress.setVisibility(View.GONE);
                detailsWebview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
            }
        });
    }

    /**
     * Lets one button act as back in details mode and as close in list mode.
     */
    private void backOrClose() {
        if (detailsMode) {
            switchToList();
        } else {
            close();
        }
    }

    private void close() {
        // Dismisses the underlying dialog directly; the tutorial and poll buttons call this after
        // handing control to the host activity.
        getDialog().dismiss();
    }

    /*************************************************************************************
     * -- INNER CLASSES --
     *************************************************************************************/
    private static class ViewHolder {
        /**
         * Row views looked up once per inflated row and stored in the row's tag, so recycled rows
         * skip findViewById.
         */
        private View sectionSeparator;

        private TextView sectionName;

        private ImageView icon;

        private TextView title;

        private TextView date;
    }

    /**
     * super receives no list, so ArrayAdapter's own storage stays empty; getItem and getCount are
     * overridden to read messagesListA instead.
     */
    private class MessagesAdapter extends ArrayAdapter<Message> {
        /**
         * 0 is the default value of a new int array, so a freshly allocated mCellStates marks
         * every row as not yet worked out.
         */
        private static final int STATE_UNKNOWN = 0;

        private static final int STATE_SECTIONED_CELL = 1;

        private static final int STATE_REGULAR_CELL = 2;

        private final LayoutInflater mInflater;

        /**
         * Same list object the caller passed in; sorting it here also reorders the caller's list.
         */
        private List<Message> messagesListA;


        /** Holds the determined or already known state for each row in the list view. */
        private int[] mCellStates;

        public MessagesAdapter(Context context, int itemViewResourceId,
                List<Message> messagesListA) {
            super(context, itemViewResourceId);
            this.messagesListA = messagesListA;
            Collections.sort(messagesListA,
                    Collections.reverseOrder(new Message.MessageComparator()));

            // One cached state per row; it has to be reallocated whenever the order changes, or
            // rows would keep separators worked out for the old order.
            mCellStates = messagesListA == null ? null : new int[messagesListA.size()];
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list, sorts it, resets the cached states and redraws, the same steps the
         * constructor takes.
         */
        public void setData(List<Message> data) {
            messagesListA = data;
            Collections.sort(messagesListA,
                    Collections.reverseOrder(new Message.MessageComparator()));
            mCellStates = messagesListA == null ? null : new int[messagesListA.size()];
            notifyDataSetChanged();
        }

        /**
         * Keeps the current list but sorts it again and clears the cached states, for when a read
         * flag has changed.
         */
        public void messageRead() {
            Collections.sort(messagesListA,
                    Collections.reverseOrder(new Message.MessageComparator()));
            mCellStates = messagesListA == null ? null : new int[messagesListA.size()];
            notifyDataSetChanged();
        }

        @Override
        public Message getItem(int position) {
            return messagesListA != null ? messagesListA.get(position) : null;
        }

        @Override
        public int getCount() {
            return messagesListA == null ? 0 : messagesListA.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // First of all, we must determine if this new cell will have a section separator
            // before it or not. This will be needed to manipulate the cell selectors afterwards.
            final boolean needsSeparator;
            // A cached state is reused; otherwise the row is worked out once and stored.
            switch (mCellStates[position]) {
                case STATE_SECTIONED_CELL:
                    needsSeparator = true;
                    break;

                case STATE_REGULAR_CELL:
                    needsSeparator = false;
                    break;

                default:
                    if (position == 0) {
                        needsSeparator = true;
                    } else {
                        // A header is needed where the read flag changes; for example, rows
                        // unread, unread, read get headers at positions 0 and 2 only.
                        needsSeparator = getItem(position - 1).isAlreadyRead() != getItem(position)
                                .isAlreadyRead();
                    }
                    mCellStates[position] =
                            needsSeparator ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
            }

            final View itemLayout;
            final ViewHolder holder;

            // A new row is inflated and its holder built; a recycled row brings its holder back
            // through getTag.
            if (convertView == null) {
                itemLayout = mInflater.inflate(R.layout.messages_list_item, null);
                holder = new ViewHolder();
                holder.sectionSeparator = itemLayout.findViewById(R.id.section_separator);
                holder.sectionName = (TextView) itemLayout.findViewById(R.id.section_name);
                holder.icon = (ImageView) itemLayout.findViewById(R.id.icon);
                holder.title = (TextView) itemLayout.findViewById(R.id.entry_line1);
                holder.date = (TextView) itemLayout.findViewById(R.id.entry_line2);
                itemLayout.setTag(holder);
            } else {
                holder = (ViewHolder) (itemLayout = convertView).getTag();
            }

            // Bind the data efficiently with the holder
            final Message message = getItem(position);
            if (message != null) {
                if (needsSeparator) {
                    holder.sectionSeparator.setVisibility(View.VISIBLE);
                    // The header text follows this row's own read flag, since a header always
                    // starts the group that this row opens.
                    String sectionText = "";
                    if (message.isAlreadyRead()) {
                        sectionText = getString(R.string.messages_read_text);
                    } else {
                        sectionText = getString(R.string.messages_unread_text);
                    }
                    holder.sectionName.setText(sectionText);
                } else {
                    holder.sectionSeparator.setVisibility(View.GONE);
                }

                holder.title.setText(message.getTitle());
                // mark as read style
                if (message.isAlreadyRead()) {
                    // Unread titles are bold and read ones normal, set on every bind because
                    // recycled rows keep the previous style.
                    holder.title.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.title.setTypeface(null, Typeface.BOLD);
                }
                holder.date.setText(DateTools.formatTimestampDate(message.getDate()));

                // A message without an icon URL uses the bundled avatar drawable through a local
                // resource URI.
                String iconURL = "";
                if (message.getIcon() != null) {
                    iconURL = message.getIcon();
                } else {
                    iconURL = AndroidTools.getLocalResourceUri(getActivity(),
                            R.drawable.ic_mail_avatar);
                }
                // Picasso loads the icon and applies PicassoCircleTransform; loading into a
                // recycled ImageView replaces any earlier request for that view.
                Picasso.with(getContext()).load(iconURL).transform(new PicassoCircleTransform())
                        .into(holder.icon);
            }
            return itemLayout;
        }
    }
}
