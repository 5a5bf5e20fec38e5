/*
 * Opens the games list. newInstance encodes the given games to JSON under GameFragment.EXTRA_GAME,
 * and onCreate forwards the intent extras to a GameFragment in the single-frame layout.
 */
package com.syrivia.apps.ui.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrivia.apps.R;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.ui.AbstractActivity;

import java.util.List;

public class GamesActivity extends AbstractActivity {

    public static Intent newInstance(Context context, List<Games> gameList) {
        // The key is shared with GameFragment, which decodes this same string back into the list.
        return new Intent(context, GamesActivity.class).putExtra(GameFragment.EXTRA_GAME, Games.toJsonList(gameList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        addFragment(new GameFragment(), GameFragment.class.getSimpleName(), getIntent().getExtras());
    }
}
