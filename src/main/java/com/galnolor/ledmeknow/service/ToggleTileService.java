/*
 * Quick Settings tile that switches the app's LED notifications on or off by keeping one boolean
 * under the TILE_ENABLED key. Each change is written to shared preferences and also broadcast, so
 * a running NLService updates its flag at once. Adding or removing the tile resets the state to
 * on, a click flips it, and each time listening starts the stored value is read back into the
 * tile.
 */
package com.galnolor.ledmeknow.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.Constants;

public class ToggleTileService extends TileService {

    /**
     * Starts true on every new instance; onStartListening reads it back from preferences.
     */
    private boolean isActive = true;

    @Override
    public void onTileAdded() {
        // A newly added tile always starts in the on state, and that state is stored at once.
        isActive = true;

        Tile myTile = getQsTile();

        myTile.setIcon(Icon.createWithResource(this, R.drawable.ledmeknowtile));

        myTile.setLabel(getString(R.string.constant_app_name));
        myTile.setContentDescription(getString(R.string.constant_app_name));
        myTile.setState(Tile.STATE_ACTIVE);
        myTile.updateTile();

        // Saves and broadcasts the reset state, so the service sees the tile as on.
        updateActive();
    }

    @Override
    public void onTileRemoved() {
        // Removing the tile also resets to on, so the LEDs do not stay off with no tile to turn
        // them back on.
        isActive = true;

        final Tile myTile = getQsTile();
        // The tile may already be gone at this point, so the null check and the catch guard the
        // cosmetic update.
        if (myTile != null) {
            try {
                myTile.setIcon(Icon.createWithResource(this, R.drawable.ledmeknowtile));

                myTile.setLabel(getString(R.string.constant_app_name));
                myTile.setContentDescription(getString(R.string.constant_app_name));
                myTile.setState(Tile.STATE_ACTIVE);
                myTile.updateTile();
            } catch (NullPointerException e) {
                // ignore
            }
        }

        updateActive();
    }

    @Override
    public void onStartListening() {
        // A new instance takes up the stored state, so a tap switches from what is in force.
        isActive = getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE).getBoolean(Constants.TILE_ENABLED, true);
        Tile myTile = getQsTile();
        if (myTile != null) {
            myTile.setState(isActive ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            myTile.updateTile();
        }
    }

    @Override
    public void onClick() {
        super.onClick();

        Tile myTile = getQsTile();

        // Flips from the value loaded in onStartListening, which the system calls before a click
        // can reach the tile.
        isActive = !isActive;

        myTile.setIcon(Icon.createWithResource(this, R.drawable.ledmeknowtile));
        myTile.setState(isActive ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);

        myTile.updateTile();

        updateActive();
    }

    /**
     * Writes the state to preferences, which apply saves asynchronously, then broadcasts it to
     * NLService's receiver.
     */
    private void updateActive() {
        //store as preference
        SharedPreferences sharedPrefs = getSharedPreferences("com.galnolor.ledmeknow", Context.MODE_PRIVATE);
        sharedPrefs.edit()
                .putBoolean(Constants.TILE_ENABLED, isActive)
                .apply();

        //send broadcast
        Intent broadcastIntent = new Intent(Constants.TILE_SERVICE_ACTION_STRING);
        broadcastIntent.putExtra(Constants.TILE_ENABLED, isActive);
        // The extra carries the new state; without it NLService would leave its tile flag
        // unchanged.
        sendBroadcast(broadcastIntent);
    }
}
