/*
 * Shows a song list with a header row at position 0, one row per song after it and, when hasFooter
 * is set, a footer row at the end. Song index i sits at adapter position i + 1, and the footer at
 * songs.size() + 1. A tap on a song, when clickable and a TextListener is set, marks that song as
 * the only one playing and passes its time to the listener. addSong appends one song, refreshes
 * the header count and may clear the playing mark on the song before it.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.MediaItemHolder;
import cn.calsavia.easyfm.adapter.holder.SongViewHolder;
import cn.calsavia.easyfm.adapter.holder.TipHolder;
import cn.calsavia.easyfm.entity.Song;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.listener.TextListener;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values only need to be distinct; getItemViewType and onCreateViewHolder must agree on
     * them.
     */
    private static int TYPE_HEADER = 1;
    private static int TYPE_SONG = 2;
    private static int TYPE_FOOTER = 3;

    private String title;

    private String host;

    private String time;

    /**
     * Set true in the constructor and handed to the footer on each bind.
     */
    private boolean footerVisible;

    private boolean hasFooter;

    private boolean clickable;

    private List<Song> songs;

    private TextListener songSelectListener;

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, int pos) {
            // Nothing happens unless both a listener is set and clickable is true.
            if (songSelectListener != null && clickable) {

                // pos is range-checked against songs before the playing flags are reset, and a
                // full redraw follows because the old playing row can be anywhere.
                if (pos >= 0 && pos < songs.size()) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (pos == i) {
                            songs.get(i).setPlaying(true);
                        } else {
                            songs.get(i).setPlaying(false);
                        }
                    }
                    notifyDataSetChanged();
                }
                songSelectListener.onText(songs.get(pos).getTime());
            }
        }
    };

    public SongListAdapter(boolean hasFooter,
                           String title, String host, String time,
                           boolean clickable, TextListener songSelectListener) {

        this.title = title;
        this.host = host;
        this.time = time;

        this.footerVisible = true;
        // hasFooter decides both whether a footer row exists and whether the header uses the full
        // or the compact binding.
        this.hasFooter = hasFooter;
        this.clickable = clickable;
        songs = new ArrayList<>();

        this.songSelectListener = songSelectListener;
    }

    public void setSongs(List<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * A new song is never marked playing here; it keeps whatever flag it arrived with.
     */
    public void addSong(Song song) {

        this.songs.add(song);
        // After the add, the new song's index is size - 1, so its adapter position is size. For
        // example, a fourth song sits at position 4 after the header.
        notifyItemInserted(songs.size());
        // The header shows songs.size(), so it is rebound after every add.
        notifyItemChanged(0);

        // If the previously last song was marked playing, the mark is cleared.
        if (songs.size() - 2 >= 0 && songs.get(songs.size() - 2).isPlaying()) {
            songs.get(songs.size() - 2).setPlaying(false);
            notifyItemChanged(songs.size() - 2);
            notifyItemChanged(songs.size() - 1);
        }
    }

    public void updateHeader(String title, String host, String time) {
        this.title = title;
        this.host = host;
        this.time = time;
        // The header is always at position 0.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return MediaItemHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song_head, parent, false));
        } else if (viewType == TYPE_SONG) {
            return SongViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song, parent, false), hasFooter, itemClickListener);
        } else if (viewType == TYPE_FOOTER) {
            return TipHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_footer, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // hasFooter also selects the header binding: the full one with time, or the compact one
        // without.
        if (holder instanceof MediaItemHolder && position == 0) {
            if (hasFooter)
                ((MediaItemHolder) holder).bind(title, host, time, songs.size());
            else
                ((MediaItemHolder) holder).bindCompact(title, host, songs.size());
        } else if (holder instanceof TipHolder) {

            ((TipHolder) holder).bindRecognizing(footerVisible);
        } else if (holder instanceof SongViewHolder) {
            // position 0 is the header, songs start at 1
            int songPosition = position - 1;
            // Skips binding a song row whose position falls outside the song list.
            if (songPosition >= 0 && songPosition < songs.size()) {
                ((SongViewHolder) holder).bind(songs.get(songPosition), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, plus one for the footer when present. For example, 5 songs
        // with a footer give 7 rows: header 0, songs 1–5, footer 6.
        if (hasFooter)
            return songs.size() + 2;
        return songs.size() + 1;
    }

    public int getSongCount() {
        return songs.size();
    }

    /**
     * Takes a song index, not an adapter position, and returns null when it is out of range.
     */
    public Song getSong(int position) {
        if (position < songs.size() && position >= 0)
            return songs.get(position);
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == songs.size() + 1 && hasFooter) {
            return TYPE_FOOTER;
        }
        return TYPE_SONG;
    }
}
