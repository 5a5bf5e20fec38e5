/*
 * Lists the games that arrive as a JSON string under EXTRA_GAME. onCreateView inflates the layout
 * and attaches a GameAdapter to the RecyclerView. onViewCreated then reads the fragment arguments,
 * decodes the list and hands it to that adapter. When the decoded list is null, the host activity
 * is finished instead.
 */
package com.syrivia.apps.ui.games;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.ui.AbstractFragment;

import java.util.List;

public class GameFragment extends AbstractFragment {

    /**
     * Argument key; GamesActivity.newInstance writes the encoded game list under this same key.
     */
    protected static final String EXTRA_GAME = "GameFragment.Game";
    TextView mEmpty;
    RecyclerView mList;
    GameAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_games, container, false);
        mEmpty = (TextView) v.findViewById(android.R.id.empty);
        mEmpty.setText(R.string.error_game_empty);
        mList = (RecyclerView) v.findViewById(R.id.single_list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new GameAdapter(getActivity());
        mList.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extra = getArguments();
        // A missing arguments bundle yields a null list without calling the decoder at all.
        List<Games> gameList = extra == null ? null : Games.fromJsonList(extra.getString(EXTRA_GAME));

        if (gameList == null) {
            // There is nothing to show, so the screen closes rather than staying blank.
            getActivity().finish();
        } else {
            // The empty text is visible only for a list of size zero, and the adapter still
            // receives that empty list.
            mEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.updateList(gameList);
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.menu_game;
    }

    @Override
    public void onEvent(boolean success, EventType eventType) {

    }
}
