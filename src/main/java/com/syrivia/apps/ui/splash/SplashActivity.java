/*
 * Hosts SplashFragment in a single frame and shows an optional announcement above it. EVENTOBJECT
 * is on the bus only between onStart and onStop. On a successful CONFIG event it reads the
 * "splashAnnouncement" value from the current Parse config. An empty value hides the text view, a
 * non-empty one shows it, and a missing key leaves it as it was.
 */
package com.syrivia.apps.ui.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventBus;
import com.syrivia.apps.bus.EventMessage;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.ui.AbstractActivity;
import com.parse.ParseConfig;
import com.squareup.otto.Subscribe;

public class SplashActivity extends AbstractActivity {

	TextView messageView;

	final Object EVENTOBJECT = new Object() {
		@Subscribe
		public void onEvent(EventMessage event) {
			if (event == null) {
				return;
			}
			if (event.isSuccess() && EventType.CONFIG.equals(event.getType()) && messageView != null) {
				Object object = ParseConfig.getCurrentConfig().get("splashAnnouncement");
				if (object == null) {
					return;
				}
				if (TextUtils.isEmpty(object.toString())) {
					messageView.setVisibility(View.GONE);
				} else {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(object.toString());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_frame);
		messageView = (TextView) findViewById(R.id.announcement_text);
		// The launching intent's extras are passed along with the new SplashFragment.
		addFragment(new SplashFragment(), SplashFragment.class.getSimpleName(), getIntent().getExtras());
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.register(EVENTOBJECT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering here pairs with registering in onStart, so the view is not updated while
		// the activity is stopped.
		EventBus.unregister(EVENTOBJECT);
	}
}
