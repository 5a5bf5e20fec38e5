/*
 * Shows the bank screen. The activity fills the single-frame layout with a BankFragment and passes
 * on the extras of the intent that started it.
 */
package com.syrivia.apps.ui.banks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrivia.apps.R;
import com.syrivia.apps.ui.AbstractActivity;

public class BankActivity extends AbstractActivity {

    /**
     * The intent carries no extras, so the fragment receives a null bundle unless the caller adds
     * some.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, BankActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        addFragment(new BankFragment(), BankFragment.class.getSimpleName(), getIntent().getExtras());
    }
}
