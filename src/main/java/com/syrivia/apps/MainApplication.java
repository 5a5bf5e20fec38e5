package com.syrivia.apps;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.model.Support;
import com.syrivia.apps.model.UserTable2;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.Parse;
import com.parse.ParseObject;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {


  @Override
  public void onCreate() {
    super.onCreate();

    Fabric.with(this, new Crashlytics());

    PreferenceStorage.INSTANCE.init(this);

    // Subclasses are registered before Parse.initialize. Queries then return Games, Support and
    // UserTable2 instances instead of plain ParseObject, and the casts in callers hold.
    ParseObject.registerSubclass(UserTable2.class);
    ParseObject.registerSubclass(Support.class);
    ParseObject.registerSubclass(Games.class);

    // Use Parse to enable local data stores
    Parse.enableLocalDatastore(this);

    Parse.setLogLevel(Parse.LOG_LEVEL_INFO);
    // Use Parse to initialize Parse with the application context and applicationId and clientkey
    Parse.initialize(this,
        ParseConstant.APP_ID,
        ParseConstant.CLIENT_ID);

  }

}
