/*
 * Shows the support text read from preference storage in a single text view, falling back to an
 * error string when none is stored, and gives the action bar the support title.
 */
package com.syrivia.apps.ui.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.ui.AbstractFragment;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

public class SupportFragment extends AbstractFragment {

    /**
     * Assigned in onCreateView; stays null when the inflated layout has no single_text view.
     */
    TextView mText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_textview, container, false);

        mText = (TextView) v.findViewById(R.id.single_text);

        if (mText != null) {
            final String text = PreferenceStorage.INSTANCE.getSupportText();
            // TextUtils.isEmpty treats null and "" alike, so either shows error_support_empty.
            mText.setText(TextUtils.isEmpty(text) ? getString(R.string.error_support_empty) : text);
        }

        return v;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.btn_support;
    }

    @Override
    public void onEvent(boolean success, EventType type) {

    }

}
