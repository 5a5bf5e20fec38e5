/*
 * Home screen activity that fills the single-frame layout with a HomeFragment and hands it
 * whatever extras the launching intent had.
 */
package com.syrivia.apps.ui.home;

import android.os.Bundle;

import com.syrivia.apps.R;
import com.syrivia.apps.ui.AbstractActivity;

public class HomeActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        addFragment(new HomeFragment(), HomeFragment.class.getSimpleName(), getIntent().getExtras());
    }
}
