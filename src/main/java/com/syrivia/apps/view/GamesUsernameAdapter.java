/*
 * Adapter with one text row per game, each showing the game's login prefix joined to the username
 * held in PreferenceStorage. The list is kept as given.
 */
package com.syrivia.apps.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrivia.apps.model.Games;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import java.util.List;

/**
 * A row per game with the user's login on it: the game's loginPrefix followed by the stored username
 */
public class GamesUsernameAdapter extends BaseAdapter {

  final List<Games> gameList;

  public GamesUsernameAdapter(List<Games> gameList) {
    this.gameList = gameList;
  }

  @Override
  public int getCount() {
    // A null list is treated as empty, so no rows are requested.
    return gameList == null ? 0 : gameList.size();
  }

  @Override
  public Games getItem(int position) {
    return gameList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses the recycled row when one is given and otherwise inflates the platform's
    // single-TextView layout; the cast relies on that layout's root being a TextView.
    TextView view = (TextView) (convertView != null ? convertView
        : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    // For example, prefix "ab" and stored name "user1" give "abuser1"; the name is read from
    // storage on every bind.
    view.setText(getItem(position).getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
    return view;
  }
}
