/*
 * Renders a ListView of games, each row with a title, a numeric score, a star bar, a description
 * and an icon. getView caches the five views in a ViewHolder tag on first inflation. It then sets
 * the texts and the rating from the Game and chooses the icon from game_id.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.Game;
import com.selvarix.user.widget.RoundedImageView;

import java.util.List;

public class GameAdapter extends BaseAdapter {

    private Context context;
    private List<Game> gameList;

    public GameAdapter(List<Game> gameList, Context context) {
        this.gameList = gameList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Game game = gameList.get(position);

        String name = game.getGame_name();
        // The same integer score feeds both the number text and the RatingBar, so 4 shows "4" and
        // a rating of 4.
        int rating = game.getGame_score();
        String content = game.getContent();

        ViewHolder viewHolder = null;

        if (convertView == null) {

            // Inflated without a parent, so the inflater applies no parent layout params to the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.home_game_title);
            viewHolder.rating = (TextView) convertView.findViewById(R.id.asdrrasdNum);
            viewHolder.content = (TextView) convertView.findViewById(R.id.home_game_content);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.home_game_ratingBar);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.gameImage);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(name);
        // Concatenated into a string because setText with an int would look the value up as a
        // string resource id.
        viewHolder.rating.setText(""+rating);
        viewHolder.content.setText(content);
        viewHolder.ratingBar.setRating(rating);


        // Ids 0 to 3 each map to one bundled mipmap image; any other id loads nothing, and the
        // icon keeps whatever drawable it already holds.
        switch (game.getGame_id()) {
            case 0:
                // Picasso accepts resource ids as well as URLs, so the local icons go through the
                // same loader and target call.
                Picasso.with(context).load(R.mipmap.majianggongshe).into(viewHolder.icon);
                break;
            case 1:
                Picasso.with(context).load(R.mipmap.changpai).into(viewHolder.icon);
                break;
            case 2:
                Picasso.with(context).load(R.mipmap.chaohu).into(viewHolder.icon);
                break;
            case 3:
                Picasso.with(context).load(R.mipmap.songyuan).into(viewHolder.icon);
                break;
        }

        return convertView;
    }

    class ViewHolder{

        private RoundedImageView icon;
        private TextView name;
        private TextView rating;
        private TextView content;
        private RatingBar ratingBar;

    }
}
