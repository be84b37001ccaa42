package com.taldavia.core.models.offers;

import com.taldavia.core.models.Action;

import java.util.List;

/**
 * What the loading screen hands to the main screen: the scheduled messages.
 */
public class FeedOffer {

    private List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }
}
