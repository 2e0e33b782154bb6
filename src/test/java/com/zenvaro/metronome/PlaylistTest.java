/*
 * Tests the playlist screens and data sources against the app's database, seeding it through the
 * static DataSource calls between an open and a close on MainDS. Songs go into playlist 2 at
 * positions 0, 1, 2 and on, named after their tempos so rows can be told apart. The tests drive
 * the edit, song-choose, load and box screens and compare what the lists show with what is stored.
 * The row helpers read list children by position, so they see only the rows laid out on screen,
 * which the scrolling test relies on. A screen started from another is rebuilt from its recorded
 * intent by SongTest.follow or Robolectric.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.PlaylistDS;
import com.zenvaro.metronome.DataSource.PlaylistSongDS;
import com.zenvaro.metronome.DataSource.SettingDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Playlist;
import com.zenvaro.metronome.Model.PlaylistSong;
import com.zenvaro.metronome.Model.Setting;
import com.zenvaro.metronome.Model.Song;
import com.zenvaro.metronome.PlayList.PlaylistLoadActivity;
import com.zenvaro.metronome.PlayList.PlaylistLoadBoxesActivity;
import com.zenvaro.metronome.PlayList.PlaylistSaveActivity;
import com.zenvaro.metronome.PlayList.PlaylistSelectForEditActivity;
import com.zenvaro.metronome.PlayList.PlaylistSongChooseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PlaylistTest extends AppTest {

    /** Saves songs named after their tempos, and puts them into playlist 2 in that order. */
    static long[] songsInPlaylistTwo(int... tempos) {
        // The DataSource calls are static and work through the connection MainDS opens here, so
        // each seeding block sits between open and close.
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        long[] ids = new long[tempos.length];
        for (int i = 0; i < tempos.length; i++) {
            ids[i] = SongDS.create("Song " + tempos[i], tempos[i], 3, 16, "3", 0, 50).GetId();
            // The loop index becomes the song's stored position, so the order of the tempos given
            // is the play order.
            PlaylistSongDS.create(2, ids[i], i);
        }
        ds.close();
        return ids;
    }

    static void clickItem(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // position is used both as the child index and as the adapter position, which match only
        // while the list is scrolled to the top.
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
        idle();
    }

    static String[] titles(PlaylistSaveActivity edit) {
        ListView listView = edit.findViewById(R.id.playlist_save_listViewSongs);
        // Only the rows the ListView has laid out are read, not every item of its adapter.
        String[] titles = new String[listView.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) listView.getChildAt(i).findViewById(R.id.song_detail_textViewTitle)).getText().toString();
        }
        return titles;
    }

    static void rowButton(PlaylistSaveActivity edit, int position, int button) {
        ListView listView = edit.findViewById(R.id.playlist_save_listViewSongs);
        listView.getChildAt(position).findViewById(button).performClick();
        idle();
    }

    static long[] storedOrder(long playlist) {
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        List<PlaylistSong> rows = PlaylistSongDS.getByPlaylist(playlist);
        ds.close();
        long[] ids = new long[rows.size()];
        // Each stored row gives the id of its song, in the order getByPlaylist returns them.
        for (int i = 0; i < ids.length; i++) ids[i] = rows.get(i).GetIdSong();
        return ids;
    }

    @Test
    public void editAPlaylistAddMoveDeleteAndSave() {
        long[] ids = songsInPlaylistTwo(100);
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        long extra = SongDS.create("Extra", 70, 4, 16, "2;2", 0, 50).GetId();
        ds.close();

        MetronomeActivity main = startMain();
        click(main, R.id.main_menu_playlist_edit);
        PlaylistSelectForEditActivity select = SongTest.follow(main, PlaylistSelectForEditActivity.class);
        // Row 1 of the list is playlist 2, its title built from the id.
        assertEquals("PLAYLIST 2", ((TextView) ((ListView) select.findViewById(R.id.playlist_load_listView))
                .getChildAt(1).findViewById(R.id.playlist_detail_title)).getText().toString());
        clickItem(select, R.id.playlist_load_listView, 1);
        PlaylistSaveActivity edit = SongTest.follow(select, PlaylistSaveActivity.class);
        assertArrayEquals(new String[]{"Song 100"}, titles(edit));
        assertEquals("1", text(edit, R.id.playlist_save_song_count));

        edit.findViewById(R.id.playlist_save_buttonAddSong).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        // The add button's request is replayed into the chooser, and its result is fed back to the
        // editor with receiveResult, since Robolectric does not hand results between activities by
        // itself.
        PlaylistSongChooseActivity choose = Robolectric.buildActivity(PlaylistSongChooseActivity.class, request).setup().get();
        // The newest song first: "Extra".
        clickItem(choose, R.id.song_load_listViewSongs, 0);
        assertTrue(choose.isFinishing());
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        idle();
        assertEquals(edit.getString(R.string.toast_playlist_songadded), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"Song 100", "Extra"}, titles(edit));
        // With two songs, the count label switches to the plural.
        assertEquals("songs", text(edit, R.id.playlist_save_song_title));

        // MoveUp on row 1 swaps it with row 0.
        rowButton(edit, 1, R.id.song_detail_MoveUp);
        assertArrayEquals(new String[]{"Extra", "Song 100"}, titles(edit));
        edit.findViewById(R.id.playlist_save_buttonSave).performClick();
        assertEquals(edit.getString(R.string.toast_playlist_save), ShadowToast.getTextOfLatestToast());
        // Save writes the order as shown, Extra first, to the playlist's rows.
        assertArrayEquals(new long[]{extra, ids[0]}, storedOrder(2));
    }

    @Test
    public void moveAndDeleteKeepTheOrderContiguous() {
        long[] ids = songsInPlaylistTwo(60, 70, 80, 90);
        // The editor is opened straight on playlist 2 through a long extra, skipping the selection
        // screen.
        Intent intent = new Intent(MetronomeApplication.getAppContext(), PlaylistSaveActivity.class).putExtra("SelectedPlaylist", 2L);
        PlaylistSaveActivity edit = Robolectric.buildActivity(PlaylistSaveActivity.class, intent).setup().get();
        idle();
        // Every row but the first moves up, and every row but the last down.
        ListView listView = edit.findViewById(R.id.playlist_save_listViewSongs);
        assertEquals(View.GONE, listView.getChildAt(0).findViewById(R.id.song_detail_MoveUp).getVisibility());
        assertEquals(View.VISIBLE, listView.getChildAt(2).findViewById(R.id.song_detail_MoveDown).getVisibility());
        assertEquals(View.GONE, listView.getChildAt(3).findViewById(R.id.song_detail_MoveDown).getVisibility());
        rowButton(edit, 0, R.id.song_detail_MoveDown);
        // Trace: down on row 0 gives 70, 60, 80, 90, and down on row 2 then gives 70, 60, 90, 80.
        rowButton(edit, 2, R.id.song_detail_MoveDown);
        assertArrayEquals(new String[]{"Song 70", "Song 60", "Song 90", "Song 80"}, titles(edit));
        // Deleting row 1, Song 60, leaves 70, 90, 80, which are ids[1], ids[3] and ids[2] once
        // saved.
        rowButton(edit, 1, R.id.song_detail_delete);
        assertEquals(edit.getString(R.string.toast_playlist_songdeleted), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.playlist_save_buttonSave).performClick();
        assertArrayEquals(new long[]{ids[1], ids[3], ids[2]}, storedOrder(2));
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        List<Song> songs = SongDS.getByPlaylist(2);
        ds.close();
        // After the delete, the stored positions run 0, 1, 2 with no gap where the removed row
        // was.
        assertArrayEquals(new int[]{0, 1, 2}, new int[]{songs.get(0).GetOrder(), songs.get(1).GetOrder(), songs.get(2).GetOrder()});
    }

    @Test
    public void scrolledListsShowEachRowsOwnPlaylistAndSong() {
        int[] tempos = new int[30];
        for (int i = 0; i < tempos.length; i++) tempos[i] = 60 + i;
        songsInPlaylistTwo(tempos);
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        // 24 new playlists on top of the six a fresh database holds give 30, the same as the 30
        // songs, more than fit on screen.
        for (int i = 0; i < 24; i++) PlaylistDS.create();
        ds.close();

        PlaylistSelectForEditActivity select = Robolectric.buildActivity(PlaylistSelectForEditActivity.class).setup().get();
        idle();
        ListView playlists = select.findViewById(R.id.playlist_load_listView);
        // Selecting 25 scrolls the list so its first visible row is no longer 0, which checks that
        // reused rows show their own playlist.
        playlists.setSelection(25);
        idle();
        for (int i = 0; i < playlists.getChildCount(); i++) {
            // Playlist ids start at 1, so the row at screen slot i must be playlist first + i + 1.
            assertEquals("PLAYLIST " + (playlists.getFirstVisiblePosition() + i + 1), ((TextView) playlists.getChildAt(i)
                    .findViewById(R.id.playlist_detail_title)).getText().toString());
        }

        Intent intent = new Intent(MetronomeApplication.getAppContext(), PlaylistSaveActivity.class).putExtra("SelectedPlaylist", 2L);
        PlaylistSaveActivity edit = Robolectric.buildActivity(PlaylistSaveActivity.class, intent).setup().get();
        idle();
        ListView songs = edit.findViewById(R.id.playlist_save_listViewSongs);
        // The same scroll on the song list checks that each reused row shows its own song title.
        songs.setSelection(25);
        idle();
        int first = songs.getFirstVisiblePosition();
        String[] titles = titles(edit);
        for (int i = 0; i < titles.length; i++) assertEquals("Song " + tempos[first + i], titles[i]);
    }

    @Test
    public void loadAPlaylistAndStepThroughItsSongs() {
        songsInPlaylistTwo(100, 120, 140);
        MetronomeActivity main = startMain();
        click(main, R.id.main_menu_playlist_load);
        PlaylistLoadActivity load = SongTest.follow(main, PlaylistLoadActivity.class);
        clickItem(load, R.id.playlist_load_listView, 1);
        assertTrue(load.isFinishing());
        assertEquals(load.getString(R.string.toast_playlist_load), ShadowToast.getTextOfLatestToast());
        // Loading shows the first song by position, puts its tempo and metre into TickManager, and
        // shows the playlist id as the playlist name.
        assertEquals("Song 100", text(main, R.id.songName));
        assertEquals("2", text(main, R.id.playlistName));
        assertEquals("100", text(main, R.id.TempoValue));
        assertEquals(3, TickManager.GetInstance().GetMetrumLength());

        // Each stop moves on to the next song, and the last wraps round to the first.
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            startAndStop(main);
            shown[i] = text(main, R.id.songName);
        }
        assertArrayEquals(new String[]{"Song 120", "Song 140", "Song 100"}, shown);
        // After the wrap, the tempo is back at the first song's 100.
        assertEquals(100, TickManager.GetInstance().GetTempo());
    }

    @Test
    public void boxesLoadTheirPlaylistAndAnEmptyOneSaysSo() {
        songsInPlaylistTwo(110);
        MetronomeActivity main = startMain();
        PlaylistLoadBoxesActivity boxes = Robolectric.buildActivity(PlaylistLoadBoxesActivity.class).setup().get();
        // Box a holds no songs, so it shows the empty toast and sets no current playlist; box b
        // loads the seeded playlist.
        boxes.findViewById(R.id.playlist_load_pl_a).performClick();
        idle();
        assertEquals(boxes.getString(R.string.toast_playlist_empty), ShadowToast.getTextOfLatestToast());
        assertNull(TickManager.GetInstance().GetCurrentPlaylist());

        boxes = Robolectric.buildActivity(PlaylistLoadBoxesActivity.class).setup().get();
        boxes.findViewById(R.id.playlist_load_pl_b).performClick();
        idle();
        assertEquals(boxes.getString(R.string.toast_playlist_load), ShadowToast.getTextOfLatestToast());
        assertEquals("Song 110", text(main, R.id.songName));
        assertEquals(110, TickManager.GetInstance().GetTempo());
    }

    @Test
    public void dataSourcesFindPlaylistsAndSettingsByKey() {
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        // A fresh database starts with six playlists and has no playlist 99.
        assertEquals(6, PlaylistDS.getAll().size());
        assertNull(PlaylistDS.getById(99));
        // New playlists take the next ids, and an update finds its row.
        assertEquals(7, PlaylistDS.create().GetId());
        Playlist inserted = PlaylistDS.insert(new Playlist());
        assertEquals(8, inserted.GetId());
        // update returns the number of rows changed: 1 for the inserted playlist here, and 0 below
        // for a setting key with no row.
        assertEquals(1, PlaylistDS.update(inserted));
        assertEquals(8, PlaylistDS.getAll().size());
        Setting setting = new Setting();
        setting.SetKey("missing");
        setting.SetValue("1");
        assertEquals(0, SettingDS.update(setting));
        // A failed update adds no row, so the key is still missing afterwards.
        assertNull(SettingDS.getSettingByKey("missing"));
        ds.close();
    }
}
