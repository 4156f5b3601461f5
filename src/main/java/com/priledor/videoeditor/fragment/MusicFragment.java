package com.priledor.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calretor.videoeditor.music.MusicSong;
import com.calretor.videoeditor.slideshow.activity.DeviceMedia;
import com.priledor.videoeditor.R;
import com.priledor.videoeditor.slideshow.activity.MusicActivityNew;
import com.priledor.videoeditor.util.MusicResultCallbacks;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of music of the music screen (type 1: the device's own music). A tap plays the music in
 * the playback panel (code 1 to the host); the panel's start and end bars move the part played
 * (code 3); "Use" picks it (code 2, the music and that part as a SoundEntity in "item"). The host
 * plays the music with the MediaPlayer it gave and reports the position to the panel. Below the
 * list, the project's music can be removed and the videos' own sound turned off or on.
 */
public class MusicFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context context;
    private MediaPlayer mediaPlayer;
    private int type;
    private boolean hasSoundList;
    private final List<MusicSong> musics = new ArrayList<MusicSong>();
    private ArrayAdapter<MusicSong> adapter;
    /** The panel of the music being played; null until the view is made. */
    public PlaybackPanel playbackPanel;

    public MusicFragment() {
    }

    public MusicFragment(Context context, MediaPlayer mediaPlayer, int type) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.type = type;
    }

    /** Whether the project has music already (a pick then takes its place). */
    public void setHasSoundList(boolean hasSoundList) {
        this.hasSoundList = hasSoundList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        if (context == null) {
            context = getActivity();
        }
        view.findViewById(R.id.tv_music_replace_tip).setVisibility(hasSoundList ? View.VISIBLE : View.GONE);
        View remove = view.findViewById(R.id.bt_music_remove);
        remove.setVisibility(hasSoundList ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicActivityNew.cancelMusicSelection();
            }
        });
        TextView mute = (TextView) view.findViewById(R.id.bt_music_mute);
        mute.setText(MusicActivityNew.isVideosMute() ? R.string.music_list_unmute : R.string.music_list_mute);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicActivityNew.toggleOriginalVoice();
            }
        });
        adapter = new ArrayAdapter<MusicSong>(context, android.R.layout.simple_list_item_1, musics);
        ListView listView = (ListView) view.findViewById(R.id.lv_music);
        listView.setEmptyView(view.findViewById(R.id.tv_music_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        playbackPanel = new PlaybackPanel(view.findViewById(R.id.ll_music_panel));
        String[] missing = type == 1 ? DeviceMedia.missingPermissions(context, "audio") : new String[0];
        if (missing.length > 0) {
            requestPermissions(missing, 1);
        }
        showMusics();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMusics();
    }

    private void showMusics() {
        musics.clear();
        if (type == 1) {
            for (DeviceMedia item : DeviceMedia.query(context.getContentResolver(), "audio")) {
                musics.add(MusicSong.create(item.name, item.path, item.duration));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Puts a music picked outside the list at its top and plays it. */
    public void addMusic(MusicSong music) {
        if (music == null || adapter == null) {
            return;
        }
        musics.add(0, music);
        adapter.notifyDataSetChanged();
        play(music);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(musics.get(position));
    }

    private void play(MusicSong music) {
        playbackPanel.show(music);
        Intent data = new Intent();
        data.putExtra("item", music);
        data.putExtra("music_start", 0);
        data.putExtra("music_end", music.duration);
        sendResult(1, data);
    }

    private void sendResult(int code, Intent data) {
        Activity host = getActivity();
        if (host instanceof MusicResultCallbacks.OnMusicResultListener) {
            ((MusicResultCallbacks.OnMusicResultListener) host).onMusicResult(type, code, data);
        }
    }

    /**
     * The music being played: its name, how far it has played, the start and end of the part
     * played (ms) and the button that picks it.
     */
    public class PlaybackPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

        private final View root;
        private final TextView nameText;
        private final ProgressBar progressBar;
        private final SeekBar startBar;
        private final SeekBar endBar;
        private MusicSong music;

        PlaybackPanel(View root) {
            this.root = root;
            nameText = (TextView) root.findViewById(R.id.tv_music_panel_name);
            progressBar = (ProgressBar) root.findViewById(R.id.pb_music_panel);
            startBar = (SeekBar) root.findViewById(R.id.sb_music_panel_start);
            endBar = (SeekBar) root.findViewById(R.id.sb_music_panel_end);
            startBar.setOnSeekBarChangeListener(this);
            endBar.setOnSeekBarChangeListener(this);
            root.findViewById(R.id.bt_music_panel_use).setOnClickListener(this);
        }

        void show(MusicSong music) {
            this.music = music;
            nameText.setText(music.name);
            progressBar.setMax(Math.max(music.duration, 1));
            progressBar.setProgress(0);
            startBar.setMax(music.duration);
            startBar.setProgress(0);
            endBar.setMax(music.duration);
            endBar.setProgress(music.duration);
            root.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /** A moved bar: the part played is now start to end; a moved start is heard at once. */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == startBar && startBar.getProgress() > endBar.getProgress()) {
                endBar.setProgress(startBar.getProgress());
            } else if (seekBar == endBar && endBar.getProgress() < startBar.getProgress()) {
                startBar.setProgress(endBar.getProgress());
            }
            Intent data = new Intent();
            data.putExtra("music_start", startBar.getProgress());
            data.putExtra("music_end", endBar.getProgress());
            sendResult(3, data);
            if (seekBar == startBar && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(startBar.getProgress());
            }
        }

        /** position: how far the music has played, in ms. */
        public void updateProgress(int position) {
            progressBar.setProgress(position);
        }

        public boolean isShowing() {
            return root.getVisibility() == View.VISIBLE;
        }

        /** Hides the panel and stops the music. */
        public void dismiss() {
            root.setVisibility(View.GONE);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onClick(View v) {
            SoundEntity sound = SoundEntity.createSoundEntity(music.name, music.path, startBar.getProgress(), 0,
                    endBar.getProgress(), music.duration, true, 50);
            Intent data = new Intent();
            data.putExtra("item", sound);
            sendResult(2, data);
        }
    }
}
