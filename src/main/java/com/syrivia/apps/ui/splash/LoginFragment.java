/*
 * A login dialog whose button validates the two fields, hides the keyboard, shows a progress
 * dialog and starts ParseApi.INSTANCE.login. The result comes back through onEvent as a LOGIN
 * event. On success it opens HomeActivity and finishes the host activity; on failure it shows the
 * error message.
 */
package com.syrivia.apps.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractDialogFragment;
import com.syrivia.apps.ui.home.HomeActivity;

public class LoginFragment extends AbstractDialogFragment implements View.OnClickListener {

	EditText mUsernameInput, mPasswordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_fragment_login, container, false);

		mUsernameInput = (EditText) v.findViewById(R.id.login_username_input);
		mPasswordInput = (EditText) v.findViewById(R.id.login_password_input);
		v.findViewById(R.id.login_btn).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int getDialogTitle() {
		return R.string.dialog_login_title;
	}

	@Override
	public void onEvent(boolean success, EventType type, long timeLeft, String errorMessage) {
		switch (type) {
		// Event types other than LOGIN are ignored.
		case LOGIN:
			if (success) {
				startActivity(new Intent(getActivity(), HomeActivity.class));
				// Finishing the host activity means pressing back in HomeActivity does not return
				// to this screen.
				getActivity().finish();
			} else {
				showErrorDialog(errorMessage);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			// checkInput also returns false once the fragment is detached or being removed, so no
			// login request starts then.
			if (checkInput()) {
				hideKeyboard(view);
				showProgressDialog(R.string.status_login);
				ParseApi.INSTANCE.login(mUsernameInput.getText().toString(), mPasswordInput.getText().toString());
			}
			break;
		default:
			// Clicks on other views go to the base class handler.
			super.onClick(view);
			break;
		}
	}

	private boolean checkInput() {
		if (getActivity() == null || isRemoving()) {
			return false;
		}
		// Errors from the previous attempt are cleared first, so only the current problem is
		// marked.
		mUsernameInput.setError(null);
		mUsernameInput.clearFocus();

		mPasswordInput.setError(null);
		mPasswordInput.clearFocus();

		// The username is checked first. If both fields are empty, only the username gets an error
		// and focus.
		if (TextUtils.isEmpty(mUsernameInput.getText())) {
			mUsernameInput.setError(getString(R.string.error_username));
			mUsernameInput.requestFocus();
			return false;
		}

		Editable password = mPasswordInput.getText();
		if (TextUtils.isEmpty(password)) {
			mPasswordInput.setError(getString(R.string.error_password));
			mPasswordInput.requestFocus();
			return false;
		}
		return true;
	}

}
