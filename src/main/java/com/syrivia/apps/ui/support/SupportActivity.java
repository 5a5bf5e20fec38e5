/*
 * Shows the support screen. The activity puts a SupportFragment into the single-frame layout and
 * forwards the starting intent's extras to it.
 */
package com.syrivia.apps.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrivia.apps.R;
import com.syrivia.apps.ui.AbstractActivity;

public class SupportActivity extends AbstractActivity {

    /**
     * No extras are added here, so the fragment gets a null bundle unless the caller supplies
     * some.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, SupportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        addFragment(new SupportFragment(), SupportFragment.class.getSimpleName(), getIntent().getExtras());
    }
}
