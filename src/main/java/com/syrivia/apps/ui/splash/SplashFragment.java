/*
 * The entry screen. It loads remote configuration, decides whether a forced update or a user
 * refresh comes next, and opens the home screen after the FETCH_USER event succeeds. Each ParseApi
 * request shows a progress dialog, and its result comes back in onEvent by EventType. A retry
 * label is shown after a failed CONFIG or FETCH_USER event and hidden after a successful one. The
 * buttons open the login or register dialog fragment, and hideDialogFragment keeps at most one of
 * them tracked. They also open a help menu whose forgot-password request reports back through a
 * FORGOT_PASSWORD event.
 */
package com.syrivia.apps.ui.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.syrivia.apps.ApplicationConstant;
import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractFragment;
import com.syrivia.apps.ui.home.HomeActivity;
import com.syrivia.apps.utils.IntentUtils;
import com.syrivia.apps.utils.PhoneUtils;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

import java.util.concurrent.TimeUnit;

public class SplashFragment extends AbstractFragment implements View.OnClickListener {

	TextView mRetry;
	LoginFragment mLoginFragment;
	RegisterFragment mRegisterFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_splash, container, false);

		v.findViewById(R.id.splash_login_btn).setOnClickListener(this);
		v.findViewById(R.id.splash_register_btn).setOnClickListener(this);
		v.findViewById(R.id.splash_help_btn).setOnClickListener(this);
		mRetry = (TextView) v.findViewById(R.id.splash_retry);
		mRetry.setOnClickListener(this);
		mRetry.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the config check as soon as the view exists, so every visit to the splash screen
		// begins by fetching config.
		getConfig();
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.splash_login_btn:
			showLoginFragment();
			break;
		case R.id.splash_register_btn:
			// Milliseconds since the last successful registration, as stored by RegisterFragment.
			// While this is under DEFAULT_REGISTER_ATTEMPT, a toast is shown instead of the
			// dialog. For example, if the window were 300000 ms and 120000 ms had elapsed, the
			// toast would get 5 minutes and 180 seconds.
			long timeAfter = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getRegisterTime();
			if (timeAfter < ApplicationConstant.DEFAULT_REGISTER_ATTEMPT) {
				Toast.makeText(
						getActivity(),
						getString(R.string.dialot_time_left_content, TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT), TimeUnit.MILLISECONDS
								.toSeconds(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT - timeAfter)), Toast.LENGTH_SHORT).show();
			} else {
				showRegisterFragment();
			}
			break;
		case R.id.splash_help_btn:
			// Closes any dialog still held in mAlertDialog so help menus do not stack.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.splash_info));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The index follows the order of the entries in R.array.splash_info: 0 is the
					// help page, 1 is live chat and 2 is forgot password.
					switch (i) {
					case 0:
						Object object = ParseConfig.getCurrentConfig().get("helpUrl");
						if (object != null && object instanceof String) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.toString()));
							startActivity(intent);
						}
						break;
					case 1:
						object = ParseConfig.getCurrentConfig().get("liveChatLicence");
						Object groupId = ParseConfig.getCurrentConfig().get("liveChatGroup");
						// Chat opens only when both the licence and the group config values are
						// Strings.
						if (object != null && object instanceof String && groupId != null && groupId instanceof String) {
							Intent intent = new Intent(view.getContext(), ChatWindowActivity.class);
							intent.putExtra("KEY_LICENCE_NUMBER", object.toString());
							intent.putExtra("KEY_GROUP_ID", groupId.toString());
							view.getContext().startActivity(intent);
						}
						break;
					case 2:
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.dialog_forgot_password_number);
						final EditText inputView = new EditText(getActivity());
						inputView.setInputType(InputType.TYPE_CLASS_PHONE);
						builder.setView(inputView);
						// Passing null here and attaching the real listener in onShow replaces the
						// button's default dismiss behaviour. A failed check then leaves the
						// dialog open with the error shown.
						builder.setPositiveButton(android.R.string.ok, null);
						builder.setNegativeButton(android.R.string.cancel, null);
						final AlertDialog dialog = builder.create();
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(final DialogInterface dialogInterface) {
								Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
								b.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										if (TextUtils.isEmpty(inputView.getText())) {
											inputView.setError(getString(R.string.error_phone_number));
											inputView.requestFocus();
											return;
										}

										if (!PhoneUtils.isPossibleNumber(60, inputView.getText().toString())) {
											inputView.setError(getString(R.string.error_phone_number));
											inputView.requestFocus();
											return;
										}

										// Dismiss once everything is OK.
										dialog.dismiss();
										showProgressDialog(R.string.status_loading);
										// Sends the number in the same "0"-prefixed clean format
										// used for registration, and the result arrives as a
										// FORGOT_PASSWORD event.
										ParseApi.INSTANCE.forgotPassword("0" + PhoneUtils.getCleanPhoneNumber(60, inputView.getText().toString()));
									}
								});
							}
						});
						dialog.show();
						break;
					}
				}
			});
			mAlertDialog = builder.create();
			mAlertDialog.show();
			break;
		case R.id.splash_retry:
			getConfig();
			break;
		}
	}

	private void getConfig() {
		showProgressDialog(R.string.status_check_version);
		ParseApi.INSTANCE.getConfig();
	}

	private void openMainPage() {
		// Skips navigation once the fragment has lost its activity or is being removed, because
		// getActivity() would be null or stale.
		if (getActivity() == null || isRemoving()) {
			return;
		}
		startActivity(new Intent(getActivity(), HomeActivity.class));
		getActivity().finish();
	}

	private void showExpireDialog() {
		// Clears any other dialogs first so the update notice is the only one visible.
		hideAlertDialog();
		hideProgressDialog();
		if (getActivity() == null || isRemoving()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_new_version_title);
		builder.setMessage(R.string.dialog_new_version_content);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (getActivity() == null) {
					return;
				}
				// Any exception, including a missing updateUrl making toString throw, is caught.
				// In that case the activity is not finished and the dialog is already closed.
				try {
					IntentUtils.openUrl(SplashFragment.this.getActivity(), ParseConfig.getCurrentConfig().get("updateUrl").toString());
					getActivity().finish();
				} catch (Exception e) {
				}
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void showLoginFragment() {
		hideDialogFragment();
		mLoginFragment = new LoginFragment();
		mLoginFragment.show(getFragmentManager(), LoginFragment.class.getSimpleName());
	}

	private void showRegisterFragment() {
		hideDialogFragment();
		mRegisterFragment = new RegisterFragment();
		mRegisterFragment.show(getFragmentManager(), RegisterFragment.class.getSimpleName());
	}

	/**
	 * Uses dismissAllowingStateLoss so a login or register dialog can be closed even after state
	 * has been saved.
	 */
	private void hideDialogFragment() {
		if (mRegisterFragment != null) {
			mRegisterFragment.dismissAllowingStateLoss();
			mRegisterFragment = null;
		}

		if (mLoginFragment != null) {
			mLoginFragment.dismissAllowingStateLoss();
			mLoginFragment = null;
		}
	}

	@Override
	public void onEvent(boolean success, EventType type) {
		switch (type) {
		case CONFIG:
			mRetry.setVisibility(success ? View.GONE : View.VISIBLE);
			if (success) {
				ParseConfig config = ParseConfig.getCurrentConfig();
				if (config == null) {
					showConnectionErrorDialog();
					return;
				}
				// Stores the config announcement, or null when the key is absent.
				PreferenceStorage.INSTANCE.setAnnouncement(config.getString("announcement", null));
				// -1 marks an unknown installed version, which disables the update check. The
				// finally block runs whether or not the package lookup threw.
				int versionCode = -1;
				try {
					PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					versionCode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// version unknown, so no update is required
				} finally {
					// An update is forced only when the installed version is older and forceUpdate
					// is true. For example, installed 12 against config version 13 with
					// forceUpdate shows the dialog, while the same versions without forceUpdate
					// fall through to the user refresh.
					if (versionCode != -1 && versionCode < config.getInt("version", 0) && config.getBoolean("forceUpdate", false)) {
						showExpireDialog();
					} else {
						// The user refresh runs only when a user id is stored. Without one, the
						// screen stays on the splash buttons.
						if (!TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
							changeProgressDialogText(R.string.status_update_user);
							ParseApi.INSTANCE.updateUser();
						}
					}
				}
			} else {
				showConnectionErrorDialog();
			}

			break;
		case FETCH_USER:
			mRetry.setVisibility(success ? View.GONE : View.VISIBLE);
			if (success) {
				// A successful FETCH_USER event opens HomeActivity and finishes the splash
				// activity.
				openMainPage();
			} else {
				showConnectionErrorDialog();
			}
			break;
		case FORGOT_PASSWORD:
			if (success) {
				Toast.makeText(getActivity(), R.string.toast_request_progress, Toast.LENGTH_SHORT).show();
			} else {
				showConnectionErrorDialog();
			}
			break;
		}
	}

}
