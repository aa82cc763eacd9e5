/*
 * Shows a list of games passed in through the fragment arguments, one row per game with its name
 * and an icon fetched over the network, and opens the store page of the tapped game. getInstance
 * stores the list in the arguments, onActivityCreated reads it back into a GameAdapter, and the
 * adapter's getView starts one IconLoader for each image name it has not seen yet. The adapter's
 * icons map is shared by getView and the loaders. getView creates the loaders and onPostExecute
 * runs on the UI thread, so the map is only touched on that thread.
 */
package com.telnono.football.soccer.games.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.top.basketball.R;
import com.telnono.football.soccer.games.entity.Game;
import com.telnono.football.soccer.games.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every game with its name and its icon; tapping a game opens its store page.
 */
public class GamesFragment extends ListFragment {

    /** The one list this screen has; type names its kind, and no other kind is shown. */
    public static GamesFragment getInstance(ArrayList<Game> games, String type) {
        GamesFragment fragment = new GamesFragment();
        Bundle args = new Bundle();
        // The list travels in the fragment arguments under "games", the key onActivityCreated
        // reads, so it comes back with the fragment when the system recreates it.
        args.putSerializable("games", games);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, so getActivity() is set here; the unchecked cast
        // reads back the ArrayList that getInstance stored.
        setListAdapter(new GameAdapter(getActivity(),
                (ArrayList<Game>) getArguments().getSerializable("games")));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="
                        + ((Game) l.getItemAtPosition(position)).appPackage)));
    }

    private static class GameAdapter extends ArrayAdapter<Game> {

        // Icons by image name (null while loading or after a failure), so a row bound again is
        // not fetched again.
        private final HashMap<String, Bitmap> icons = new HashMap<>();

        GameAdapter(Context context, ArrayList<Game> games) {
            super(context, R.layout.game_item, games);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, so every field below must be set on
            // every call, or the row keeps the previous game's values.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.game_item, parent, false);
            Game game = getItem(position);
            ((TextView) row.findViewById(R.id.gameName)).setText(game.name);
            ImageView icon = (ImageView) row.findViewById(R.id.gameIcon);
            // The tag records which image this view should now show; a loader started earlier for
            // another game in this recycled row checks it before drawing.
            icon.setTag(game.image);
            Bitmap bitmap = icons.get(game.image);
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                // Clears a recycled row's old icon while this game's icon is still loading, has
                // failed or was never fetched.
                icon.setImageDrawable(null);
            }
            // Uses containsKey rather than get because a null value means a fetch is running or
            // has failed. Each image name is therefore requested at most once, and a failed icon
            // stays blank for the life of this adapter.
            if (!icons.containsKey(game.image)) {
                new IconLoader(icon, game.image).execute();
            }
            return row;
        }

        /** Fetches one icon off the UI thread and shows it if its row still shows that game. */
        private class IconLoader extends AsyncTask<Void, Void, Bitmap> {
            private final ImageView view;
            private final String image;

            IconLoader(ImageView view, String image) {
                this.view = view;
                this.image = image;
                // Marks the name as requested at once, on the UI thread, so a second getView for
                // the same game before the download ends does not start another loader.
                icons.put(image, null);
            }

            @Override
            protected Bitmap doInBackground(Void... args) {
                // The icon URL is Utils.iconsLink followed by the image name; try-with-resources
                // closes the stream even when decoding throws.
                try (InputStream in = new URL(Utils.iconsLink + image).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                icons.put(image, bitmap);
                // The tag check skips drawing when the row has since been rebound to another game;
                // the bitmap is still cached for when this game's row is bound again.
                if (bitmap != null && image.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
