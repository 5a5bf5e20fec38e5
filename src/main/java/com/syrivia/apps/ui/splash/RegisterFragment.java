/*
 * A dialog that collects a phone number, sends a registration request through ParseApi and reports
 * the result. When its view is created it tries to prefill the number from the device's telephony
 * line, and if PhoneUtils finds it possible it registers at once without a tap; otherwise the
 * register button runs checkInput first. The answer arrives later in onEvent as a REGISTER event.
 * Success stores the registration time and shows an activation notice, and failure shows an error
 * dialog.
 */
package com.syrivia.apps.ui.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractDialogFragment;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.PhoneUtils;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

public class RegisterFragment extends AbstractDialogFragment implements View.OnClickListener {

	EditText mPhoneInput;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_fragment_register, container, false);

		mPhoneInput = (EditText) v.findViewById(R.id.register_phone_input);
		v.findViewById(R.id.register_btn).setOnClickListener(this);
		// A missing registerAnnouncement key passes null to setText, so the announcement view is
		// left empty.
		Object announcement = ParseConfig.getCurrentConfig().get("registerAnnouncement");
		((TextView) v.findViewById(R.id.register_announcement)).setText(announcement != null ? announcement.toString() : null);
		return v;
	}

	@Override
	public int getDialogTitle() {
		return R.string.dialog_register_title;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any exception from the telephony lookup is logged, and the dialog stays open for manual
		// entry.
		try {
			TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = tMgr.getLine1Number();
			if (!TextUtils.isEmpty(phoneNumber)) {
				mPhoneInput.setText(phoneNumber);
				if (PhoneUtils.isPossibleNumber(60, phoneNumber)) {
					hideKeyboard(view);
					showProgressDialog(R.string.status_registering);
					// Reads the number back from the field, normalises it with
					// getCleanPhoneNumber(60, …) and prefixes a literal "0", the same format the
					// button path in onClick sends.
					ParseApi.INSTANCE.registerUser("0" + PhoneUtils.getCleanPhoneNumber(60, mPhoneInput.getText().toString()));
				}
			}
		} catch (Exception e) {
			Logger.warn(RegisterFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	@Override
	public void onEvent(boolean success, EventType type, long timeLeft, String errorMessage) {
		switch (type) {
		case REGISTER:
			if (success) {
				// SplashFragment reads this timestamp to refuse another registration until
				// ApplicationConstant.DEFAULT_REGISTER_ATTEMPT milliseconds have passed.
				PreferenceStorage.INSTANCE.setRegisterTime(System.currentTimeMillis());
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.dialog_require_activation_title);
				Object number = ParseConfig.getCurrentConfig().get("registerSupportNumber");
				String supportNumber = number != null ? number.toString() : null;
				// The message variant depends on whether the config holds a non-empty
				// registerSupportNumber.
				builder.setMessage(!TextUtils.isEmpty(supportNumber) ? getString(R.string.dialog_require_activation_with_number_content, supportNumber)
						: getString(R.string.dialog_require_activation_without_number_content));
				// Not cancelable, so only OK closes the notice, and OK also dismisses this whole
				// register dialog.
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dismissAllowingStateLoss();
					}
				});
				mAlertDialog = builder.create();
				mAlertDialog.show();
			} else {
				showErrorDialog(errorMessage);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_btn:
			if (checkInput()) {
				hideKeyboard(view);
				showProgressDialog(R.string.status_registering);
				ParseApi.INSTANCE.registerUser("0" + PhoneUtils.getCleanPhoneNumber(60, mPhoneInput.getText().toString()));
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Returns false without touching the field if the fragment is detached or being removed.
	 * Otherwise it clears any earlier error, then rejects an empty entry or one that isValidNumber
	 * refuses. This is stricter than the isPossibleNumber check used for the auto-filled number.
	 */
	private boolean checkInput() {
		if (getActivity() == null || isRemoving()) {
			return false;
		}
		mPhoneInput.setError(null);
		mPhoneInput.clearFocus();

		if (TextUtils.isEmpty(mPhoneInput.getText())) {
			mPhoneInput.setError(getString(R.string.error_phone_number));
			mPhoneInput.requestFocus();
			return false;
		}

		if (!PhoneUtils.isValidNumber(60, mPhoneInput.getText().toString())) {
			mPhoneInput.setError(getString(R.string.error_phone_number));
			mPhoneInput.requestFocus();
			return false;
		}
		return true;
	}

}
