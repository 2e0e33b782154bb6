/*
 * Checks that songs can be saved, overwritten, listed, loaded and deleted through the save and
 * load screens. Each step clicks a main-screen menu item, then follows the started intent into the
 * opened screen. Results are checked against the database and the main screen's texts. The helpers
 * share one order: a click that starts a screen must come before follow, and rows are read only
 * from a screen that follow has built.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SongDS;
import com.zenvaro.metronome.Model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SongTest extends AppTest {

    /**
     * Takes the next intent the from activity started, checks that it targets type, then builds
     * and sets up that activity with it; each call consumes one started intent, so it must follow
     * the click that opened the screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /**
     * Opens the shared MainDS, reads every song through the static SongDS.getAll, and closes it
     * again, so each call returns what the screens have written up to that point.
     */
    static List<Song> stored() {
        MainDS ds = MainDS.GetInstance(MetronomeApplication.getAppContext());
        ds.open();
        List<Song> songs = SongDS.getAll();
        ds.close();
        return songs;
    }

    /**
     * getChildAt counts only rows the ListView has laid out, so position is an index among
     * laid-out rows, not an adapter position.
     */
    static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        return listView.getChildAt(position);
    }

    /**
     * Clicks the row's delete button, then presses the positive button of the latest dialog, which
     * must be the confirmation that click opened.
     */
    static void confirmDelete(Activity activity, int list, int position) {
        row(activity, list, position).findViewById(R.id.song_detail_buttonDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveAddsASongOverwritesOneAndDeletesOne() {
        MetronomeActivity main = startMain();
        // A split of {3, 2} has 5 beats, so the song is expected to store upper 5 and the bar
        // string "3;2".
        TickManager.GetInstance().SetBarSplit(new int[]{3, 2});
        TickManager.GetInstance().SetTempoBpm(90);
        click(main, R.id.main_menu_song_save);
        SongSaveActivity save = follow(main, SongSaveActivity.class);
        ((EditText) save.findViewById(R.id.songSave_editTextName)).setText("Waltz");
        save.findViewById(R.id.SongSave_buttonSave).performClick();
        idle();
        assertEquals(save.getString(R.string.toast_song_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Waltz", text(main, R.id.songName));
        Song saved = stored().get(0);
        assertEquals("Waltz", saved.GetName());
        assertEquals(90, saved.GetTempo());
        assertEquals(5, saved.GetMetrumUpper());
        assertEquals("3;2", saved.GetBarString());

        // Tapping the listed song stores the current settings under it.
        TickManager.GetInstance().SetTempoBpm(100);
        click(main, R.id.main_menu_song_save);
        save = follow(main, SongSaveActivity.class);
        // Tapping an existing row overwrites that song: the count stays at 1 while its tempo moves
        // from 90 to 100.
        row(save, R.id.songSave_listViewSongs, 0).findViewById(R.id.song_detail_clickableEnclosing).performClick();
        assertEquals(1, stored().size());
        assertEquals(100, stored().get(0).GetTempo());

        click(main, R.id.main_menu_song_save);
        save = follow(main, SongSaveActivity.class);
        confirmDelete(save, R.id.songSave_listViewSongs, 0);
        assertEquals(0, stored().size());
        // Deleting removes the song from the database and from the list shown on the still-open
        // screen.
        assertEquals(0, ((ListView) save.findViewById(R.id.songSave_listViewSongs)).getCount());
    }

    @Test
    public void loadListsSongsAndLoadsTheOneTapped() {
        MetronomeActivity main = startMain();
        TickManager.GetInstance().SetSubdivision(1);
        TickManager.GetInstance().SetTempoBpm(80);
        click(main, R.id.main_menu_song_save);
        SongSaveActivity save = follow(main, SongSaveActivity.class);
        // Saved with no name typed; its id is read from the current song right after saving.
        save.findViewById(R.id.SongSave_buttonSave).performClick();
        long unnamed = TickManager.GetInstance().GetCurrentSong().GetId();
        TickManager.GetInstance().SetSubdivision(0);
        TickManager.GetInstance().SetTempoBpm(150);
        click(main, R.id.main_menu_song_save);
        save = follow(main, SongSaveActivity.class);
        ((EditText) save.findViewById(R.id.songSave_editTextName)).setText("Fast");
        save.findViewById(R.id.SongSave_buttonSave).performClick();

        click(main, R.id.main_menu_song_load);
        SongLoadActivity load = follow(main, SongLoadActivity.class);
        // Newest first; an unnamed song shows its id.
        View first = row(load, R.id.song_load_listViewSongs, 0), second = row(load, R.id.song_load_listViewSongs, 1);
        assertEquals("Fast", ((TextView) first.findViewById(R.id.song_detail_textViewTitle)).getText().toString());
        // An unnamed song's title is its id as text; subdivision 1 at 80 bpm shows as "2 eighth
        // notes" under the 2/4 metre.
        assertEquals("" + unnamed, ((TextView) second.findViewById(R.id.song_detail_textViewTitle)).getText().toString());
        assertEquals("80", ((TextView) second.findViewById(R.id.song_detail_tempo)).getText().toString());
        assertEquals("2/4", ((TextView) second.findViewById(R.id.song_detail_metrum)).getText().toString());
        assertEquals("2 eighth notes", ((TextView) second.findViewById(R.id.song_detail_division)).getText().toString());

        // Tapping a row loads the song, closes the load screen, shows the loaded toast and puts
        // the name and tempo on the main screen.
        first.findViewById(R.id.song_detail_clickableEnclosing).performClick();
        idle();
        assertTrue(load.isFinishing());
        assertEquals(load.getString(R.string.toast_song_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals("Fast", text(main, R.id.songName));
        assertEquals("150", text(main, R.id.TempoValue));

        // A song keeps its subdivision when the note value is set after it.
        TickManager.GetInstance().SetMetrumNote(8);
        click(main, R.id.main_menu_song_load);
        load = follow(main, SongLoadActivity.class);
        // Row 1 is the unnamed song, since the newest is listed first; loading it replaces the
        // note value 8 set just before with 16.
        row(load, R.id.song_load_listViewSongs, 1).findViewById(R.id.song_detail_clickableEnclosing).performClick();
        assertEquals(80, TickManager.GetInstance().GetTempo());
        assertEquals(16, TickManager.GetInstance().GetMetrumNote());
        assertEquals(1, TickManager.GetInstance().GetSubdivision());

        click(main, R.id.main_menu_song_load);
        load = follow(main, SongLoadActivity.class);
        // Row 0 is "Fast", so only the unnamed song remains, matched by id.
        confirmDelete(load, R.id.song_load_listViewSongs, 0);
        assertEquals(1, stored().size());
        assertEquals(unnamed, stored().get(0).GetId());
    }
}
