/*
 * Shows a list of Games in a RecyclerView, each row giving the game's name, a login built from the
 * game's prefix and the stored username, the stored password, and an amount. Username and password
 * are read once from PreferenceStorage when the adapter is built, so every row shows those values
 * until a new adapter is made. updateList replaces the data and redraws all rows. A click on any
 * row goes to the shared callback with the clicked view.
 */
package com.syrivia.apps.ui.deposit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.utils.IRecyclerViewCallback;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.ViewHolder>
    implements View.OnClickListener {

  /**
   * Starts empty so getItemCount returns 0 before updateList is called.
   */
  List<Games> gameList = new ArrayList<>();
  final IRecyclerViewCallback callback;
  final Picasso mPicasso;
  final Context context;
  final String gameUsername;
  final String gamePassword;

  public DepositAdapter(IRecyclerViewCallback callback, Context context) {
    this.mPicasso = Picasso.with(context);
    this.context = context;
    this.callback = callback;
    this.gameUsername = PreferenceStorage.INSTANCE.getUserName();
    this.gamePassword = PreferenceStorage.INSTANCE.getPassword();
  }

  /**
   * A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference null.
   * The caller's list is kept by reference.
   */
  public void updateList(List<Games> gameList) {
    this.gameList = gameList;
    if (this.gameList == null) {
      this.gameList = new ArrayList<>();
    }
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    // With no callback, clicks are ignored.
    if (callback != null) {
      callback.onItemClick(view);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deposit_games_item, parent, false);
    // The callback receives the row view, not its position.
    v.setOnClickListener(this);
    return new ViewHolder(v);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    Games games = gameList.get(position);
    // Hides the name when it is null or empty, so no blank line is left.
    holder.gameName.setVisibility(TextUtils.isEmpty(games.getGameName()) ? View.GONE : View.VISIBLE);
    holder.gameName.setText(games.getGameName());
    // For example, prefix "ab" and username "joe" give "abjoe".
    holder.userName.setText(games.getLoginPrefix() + gameUsername);
    holder.password.setText(gamePassword);
    holder.amount.setText(String.valueOf(games.getAmount()));
  }

  @Override public int getItemCount() {
    return gameList.size();
  }

  /**
   * Looks up the four TextViews once per inflated row, so binding does not search the view tree
   * again.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    TextView gameName;
    TextView userName;
    TextView password;
    TextView amount;

    public ViewHolder(View view) {
      super(view);
      gameName = (TextView) view.findViewById(R.id.game_name);
      userName = (TextView) view.findViewById(R.id.game_username);
      password = (TextView) view.findViewById(R.id.game_password);
      amount = (TextView) view.findViewById(R.id.game_amount);
    }
  }
}
