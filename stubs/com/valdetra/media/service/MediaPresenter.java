// Stands in for the media player app's client (com.valdetra.media): no media app, no player and no
// MediaStore here. Each service class (music, online radio) is one in-process state shared by every
// presenter: a play list that a run sets (setPlayList / setCurrent), the current entry, playing or
// paused and a position that advances while playing. Every listener is called on the main thread.
package com.valdetra.media.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valdetra.media.entities.MediaSource;
import com.valdetra.media.entities.RadioSource;
import com.valdetra.media.player.IPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaPresenter {

    public interface OnPlayStateChangedListener {
        void onChanged(boolean isPlaying, MediaSource source);
    }

    /** Position and duration in ms. */
    public interface OnPlayProgressChangedListener {
        void onChanged(int progress, int duration);
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();

    private final Service service;

    public MediaPresenter(Context ctx, String serviceClass) {
        service = service(serviceClass);
    }

    /** The three views become the play/pause, next and prev buttons of the service. */
    public MediaPresenter(Context ctx, String serviceClass, View playPause, View next, View prev) {
        this(ctx, serviceClass);
        playPause.setOnClickListener(v -> service.toggle());
        next.setOnClickListener(v -> service.skip(1));
        prev.setOnClickListener(v -> service.skip(-1));
    }

    /** For a run: the play list of serviceClass; nothing is current and nothing plays. */
    public static void setPlayList(String serviceClass, List<? extends MediaSource> list) {
        Service s = service(serviceClass);
        s.main(() -> {
            s.list.clear();
            s.list.addAll(list);
            s.select(-1, false);
        });
    }

    /** For a run: entry index (-1 for none) of the play list becomes current at 0 ms, playing or paused. */
    public static void setCurrent(String serviceClass, int index, boolean playing) {
        Service s = service(serviceClass);
        s.main(() -> s.select(index, playing));
    }

    private static synchronized Service service(String serviceClass) {
        Service s = SERVICES.get(serviceClass);
        if (s == null) SERVICES.put(serviceClass, s = new Service());
        return s;
    }

    public void registerOnPlayStateChangedListener(OnPlayStateChangedListener l) {
        service.states.add(l);
    }

    public void unregisterOnPlayStateChangedListener(OnPlayStateChangedListener l) {
        service.states.remove(l);
    }

    public void registerOnPlayProgressChangedListener(OnPlayProgressChangedListener l) {
        service.progresses.add(l);
    }

    public void unregisterOnPlayProgressChangedListener(OnPlayProgressChangedListener l) {
        service.progresses.remove(l);
    }

    public void registerOnlineCallback(IPlayer.OnlineCallback cb) {
        service.onlines.add(cb);
    }

    public void unregisterOnlineCallback(IPlayer.OnlineCallback cb) {
        service.onlines.remove(cb);
    }

    public boolean isPlaying() {
        return service.playing;
    }

    /** A copy of the service's play list. */
    public List<MediaSource> getPlayList() {
        return new ArrayList<>(service.list);
    }

    /** The current entry, or null. */
    public MediaSource getPlayingSong() {
        return service.current();
    }

    /** While on, the progress listeners hear the position about once a second during play. */
    public void enablePlayProgress(boolean enable) {
        service.progress = enable;
        service.schedule();
    }

    /** Plays the entry with this id of the service's play list (listId 8: the online list). */
    public void playPlayListWithId(int listId, long id) {
        for (int i = 0; i < service.list.size(); i++) {
            Long entryId = service.list.get(i).getId();
            if (entryId != null && entryId == id) {
                service.select(i, true);
                return;
            }
        }
    }

    /** One media service; callers and the run's setters use it on the main thread. */
    private static final class Service {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<MediaSource> list = new ArrayList<>();
        final Set<OnPlayStateChangedListener> states = new LinkedHashSet<>();
        final Set<OnPlayProgressChangedListener> progresses = new LinkedHashSet<>();
        final Set<IPlayer.OnlineCallback> onlines = new LinkedHashSet<>();
        int index = -1;
        boolean playing;
        boolean progress;
        int position;

        final Runnable tick = () -> {
            MediaSource song = current();
            int duration = song == null || song.getDuration() == null ? 0 : song.getDuration();
            position += 1000;
            if (duration > 0 && position >= duration) {
                skip(1);
                return;
            }
            if (progress) {
                for (OnPlayProgressChangedListener l : new ArrayList<>(progresses)) l.onChanged(position, duration);
            }
            schedule();
        };

        /** Runs r now on the main thread, else posts it there. */
        void main(Runnable r) {
            if (Looper.myLooper() == Looper.getMainLooper()) r.run();
            else handler.post(r);
        }

        MediaSource current() {
            return index >= 0 ? list.get(index) : null;
        }

        void select(int i, boolean play) {
            index = i >= 0 && i < list.size() ? i : -1;
            playing = play && index >= 0;
            position = 0;
            changed();
        }

        void toggle() {
            if (index < 0) {
                if (!list.isEmpty()) select(0, true);
                return;
            }
            playing = !playing;
            changed();
        }

        /** Next (1) or previous (-1) entry, round the list, and plays it. */
        void skip(int step) {
            int n = list.size();
            if (n > 0) select(index < 0 ? 0 : (index + step + n) % n, true);
        }

        void changed() {
            MediaSource song = current();
            for (OnPlayStateChangedListener l : new ArrayList<>(states)) l.onChanged(playing, song);
            RadioSource radio = song instanceof RadioSource ? (RadioSource) song : null;
            int state = playing ? IPlayer.STATE_PLAYING : IPlayer.STATE_PAUSED;
            for (IPlayer.OnlineCallback cb : new ArrayList<>(onlines)) cb.onlineChanged(radio, state);
            schedule();
        }

        void schedule() {
            handler.removeCallbacks(tick);
            if (playing) handler.postDelayed(tick, 1000);
        }
    }
}
