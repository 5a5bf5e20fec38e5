/*
 * Renders a list of game entries in a RecyclerView. Each row shows the game name, a login built
 * from a per-game prefix plus the stored user name, the stored password, an icon and up to three
 * download links. The constructor reads the button image URLs from the current Parse config and
 * the credentials from PreferenceStorage once, so later changes to either reach rows only when a
 * new adapter is built. updateList swaps in the data and triggers a full rebind. onBindViewHolder
 * stores each download URL in the clickable view's tag, and the shared onClick handler reads that
 * tag and opens it through IntentUtils.
 */
package com.syrivia.apps.ui.games;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.utils.IntentUtils;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Starts empty so getItemCount works before updateList is first called; updateList replaces it
     * with the caller's list rather than copying it.
     */
    List<Games> gameList = new ArrayList<>();
    final Picasso mPicasso;
    final Context context;
    /**
     * Button image URL from remote config; an empty value makes the slot and live links fall back
     * to their text view.
     */
    final String liveBtnUrl;
    final String slotBtnUrl;
    final String desktopBtnUrl;
    final String gameUsername;
    final String gamePassword;

    public GameAdapter(Context context) {
        this.mPicasso = Picasso.with(context);
        this.context = context;
        this.liveBtnUrl = ParseConfig.getCurrentConfig().getString("liveGameImage");
        this.slotBtnUrl = ParseConfig.getCurrentConfig().getString("slotGameImage");
        this.desktopBtnUrl = ParseConfig.getCurrentConfig().getString("desktopGameImage");

        // Read once here; every row shows these same values.
        gameUsername = PreferenceStorage.INSTANCE.getUserName();
        gamePassword = PreferenceStorage.INSTANCE.getPassword();

    }

    public void updateList(List<Games> gameList) {

        // Null is turned into an empty list so getItemCount and onBindViewHolder never dereference
        // null.
        this.gameList = gameList;
        if (this.gameList == null) {
            this.gameList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override

    public void onClick(View view) {
        try {

            // Clickable views in a row carry their target URL as the tag set in onBindViewHolder;
            // a non-String tag throws ClassCastException, which the catch logs instead of letting
            // it propagate.
            String url = (String) view.getTag();
            IntentUtils.openUrl(context, url);

        } catch (Exception e) {
            Logger.error(GameAdapter.class.getSimpleName(), e.getMessage(), e);
        }
    }


    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_games_item, parent, false);
        // The adapter is the one listener for the row root and for the download views alike.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Games games = gameList.get(position);
        // Hidden when the name is null or empty, so rows without a name collapse that line.
        holder.gameName.setVisibility(TextUtils.isEmpty(games.getGameName())? View.GONE : View.VISIBLE);
        holder.gameName.setText(games.getGameName());

        // For example, a prefix "ab" and a stored user name "joe" show "abjoe".
        holder.userName.setText(games.getLoginPrefix() + gameUsername);
        holder.password.setText(gamePassword);

        // Three cases, each setting both views' visibility because recycled holders keep state
        // from a previous row. No slot URL hides both views. A slot URL with no configured button
        // image shows the text link. Otherwise the remote image is the button. The tag and
        // listener go on whichever view is visible.
        if(TextUtils.isEmpty(games.getSlotUrl())){
            holder.downloadSlotImage.setVisibility(View.GONE);
            holder.downloadSlotText.setVisibility(View.GONE);
        } else if(TextUtils.isEmpty(slotBtnUrl)){
            holder.downloadSlotImage.setVisibility(View.GONE);
            holder.downloadSlotText.setVisibility(View.VISIBLE);
            holder.downloadSlotText.setTag(games.getSlotUrl());
            holder.downloadSlotText.setOnClickListener(this);
        } else {
            holder.downloadSlotImage.setVisibility(View.VISIBLE);
            holder.downloadSlotText.setVisibility(View.GONE);
            mPicasso.load(slotBtnUrl)
                    .placeholder(R.mipmap.ic_action_picture)
                    .into(holder.downloadSlotImage);
            holder.downloadSlotImage.setTag(games.getSlotUrl());
            holder.downloadSlotImage.setOnClickListener(this);
        }

        // Same three-way choice as the slot link, using the live URL and the live button image.
        if(TextUtils.isEmpty(games.getLiveUrl())){
            holder.downloadLiveImage.setVisibility(View.GONE);
            holder.downloadLiveText.setVisibility(View.GONE);
        } else if(TextUtils.isEmpty(liveBtnUrl)) {
            holder.downloadLiveImage.setVisibility(View.GONE);
            holder.downloadLiveText.setVisibility(View.VISIBLE);
            holder.downloadLiveText.setTag(games.getLiveUrl());
            holder.downloadLiveText.setOnClickListener(this);
        } else {
            holder.downloadLiveImage.setVisibility(View.VISIBLE);
            holder.downloadLiveText.setVisibility(View.GONE);
            mPicasso.load(liveBtnUrl)
                    .placeholder(R.mipmap.ic_action_picture)
                    .into(holder.downloadLiveImage);
            holder.downloadLiveImage.setTag(games.getLiveUrl());
            holder.downloadLiveImage.setOnClickListener(this);
        }

        // The whole desktop container is the click target, and its text shows the raw URL.
        holder.downloadPcContainer.setVisibility(TextUtils.isEmpty(games.getDesktopUrl()) ? View.GONE : View.VISIBLE);
        holder.downloadPcText.setText(games.getDesktopUrl());
        holder.downloadPcContainer.setTag(games.getDesktopUrl());
        holder.downloadPcContainer.setOnClickListener(this);

        // Reset to the placeholder when there is no desktop URL so an image from a recycled row is
        // not left behind.
        if (TextUtils.isEmpty(games.getDesktopUrl())) {
            holder.downloadDesktopImage.setImageResource(R.mipmap.ic_action_picture);
        } else {
            mPicasso
                    .load(desktopBtnUrl)
                    .placeholder(R.mipmap.ic_action_picture)
                    .into(holder.downloadDesktopImage);
        }

        // Same reset for the icon; Picasso shows the placeholder until the remote icon loads.
        if (TextUtils.isEmpty(games.getIconsUrl())) {
            holder.icon.setImageResource(R.mipmap.ic_action_picture);
        } else {
            mPicasso
                    .load(games.getIconsUrl())
                    .placeholder(R.mipmap.ic_action_picture)
                    .into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so binding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView gameName;
        TextView userName;
        TextView password;
        TextView downloadSlotText;
        ImageView downloadSlotImage;
        TextView downloadLiveText;
        ImageView downloadLiveImage;
        ImageView downloadDesktopImage;
        TextView downloadPcText;
        RelativeLayout downloadPcContainer;
        ImageView icon;

        public ViewHolder(View view) {
            super(view);

            this.gameName = (TextView) view.findViewById(R.id.game_name);
            this.userName = (TextView) view.findViewById(R.id.game_username);
            this.password = (TextView) view.findViewById(R.id.game_password);
            this.downloadSlotText = (TextView) view.findViewById(R.id.game_download_slot_text);
            this.downloadSlotImage = (ImageView) view.findViewById(R.id.game_download_slot_image);
            this.downloadLiveText = (TextView) view.findViewById(R.id.game_download_live_text);
            this.downloadLiveImage = (ImageView) view.findViewById(R.id.game_download_live_image);
            this.downloadDesktopImage = (ImageView) view.findViewById(R.id.game_download_pc_ic);
            this.downloadPcText = (TextView) view.findViewById(R.id.game_download_pc_text);
            this.downloadPcContainer = (RelativeLayout) view.findViewById(R.id.game_download_pc_container);
            this.icon = (ImageView) view.findViewById(R.id.game_ic);
        }
    }
}
