/*
 * Base fragment that hands subclasses a GeneralPreferences built on its host activity.
 */
package com.taldavia.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.taldavia.core.preferences.GeneralPreferences;

public class TaldaviaFragmentBase extends Fragment {
    protected GeneralPreferences generalPreferences;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only in onActivityCreated, so the field is still null in onAttach, onCreate and
        // onCreateView.
        generalPreferences = new GeneralPreferences(getActivity());
    }
}
