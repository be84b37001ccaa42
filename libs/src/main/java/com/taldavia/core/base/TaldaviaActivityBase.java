/*
 * Base activity that hands subclasses a GeneralPreferences built on the activity itself.
 */
package com.taldavia.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.taldavia.core.preferences.GeneralPreferences;

public class TaldaviaActivityBase extends AppCompatActivity {
    protected GeneralPreferences generalPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field stays null until this line runs, including in any subclass code that runs
        // before it calls super.onCreate.
        generalPreferences = new GeneralPreferences(this);

    }
}
