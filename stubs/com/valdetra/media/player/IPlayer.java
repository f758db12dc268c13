// Stands in for the media player app's client (com.valdetra.media): the player callbacks it reports.
package com.valdetra.media.player;

import com.valdetra.media.entities.RadioSource;

public interface IPlayer {
    int STATE_PAUSED = 0;
    int STATE_PLAYING = 1;

    /** Told of the online station and its state (STATE_*) on every change of the online service. */
    interface OnlineCallback {
        void onlineChanged(RadioSource source, int state);
    }
}
