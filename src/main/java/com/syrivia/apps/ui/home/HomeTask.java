/*
 * Loads the signed-in user's record and games from Parse off the main thread and hands the game
 * list back to the caller. The background step refreshes the stored password and support record,
 * then finds the games whose object ids are listed in preferences. The callback then receives the
 * list on the main thread. Any failure is logged, and the list reported is whatever was set before
 * the error, which is empty by default.
 */
package com.syrivia.apps.ui.home;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syrivia.apps.model.Games;
import com.syrivia.apps.model.Support;
import com.syrivia.apps.model.UserTable2;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeTask extends AsyncTask<Void, Void, Void> {

    IHomeTaskCallback mCallback;
    /**
     * Starts empty, so the callback gets an empty list when no user is stored, no game ids are
     * saved or a step fails before the query returns.
     */
    List<Games> gameList = new ArrayList<>();

    public interface IHomeTaskCallback {
        void onGameFinishLoad(List<Games> gameList);
    }

    public HomeTask(IHomeTaskCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (!TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {

                // Fetches the user row by the stored id, then copies its password and its fetched
                // support record into preferences.
                UserTable2 userTable = UserTable2.getQuery().get(PreferenceStorage.INSTANCE.getUserId());
                if (userTable != null) {
                    PreferenceStorage.INSTANCE.setPassword(userTable.getPassword());
                    Support support = userTable.getSupport().fetch();
                    PreferenceStorage.INSTANCE.setSupport(support);
                }

                final JSONArray jsonArray = PreferenceStorage.INSTANCE.getGameIds();
                if (jsonArray != null) {
                    final ParseQuery<Games> gameQuery = Games.getQuery();
                    final int size = jsonArray.length();
                    List<String> ids = new ArrayList<>();

                    // Copies the JSON ids into a list for whereContainedIn, which matches games
                    // whose objectId equals any of them; for example, ids a and b find at most
                    // those two games.
                    for (int i = 0; i < size; i++) {
                        ids.add(jsonArray.getString(i));
                    }
                    gameQuery.whereContainedIn("objectId", ids);

                    gameList = gameQuery.find();

                    // Keeps the callback from ever receiving null.
                    if (gameList == null) {
                        gameList = new ArrayList<>();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(HomeTask.class.getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * Runs on the main thread and is skipped entirely if the task was cancelled.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (mCallback != null) {
            mCallback.onGameFinishLoad(gameList);
        }
    }
}
