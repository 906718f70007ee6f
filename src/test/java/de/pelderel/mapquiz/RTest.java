/*
 * Robolectric tests that compare the generated R class with the resources packaged in the app.
 * They check that ids resolve to their own type and name, and that strings, arrays, layouts,
 * menus, the preferences XML, a drawable and a raw sound load with the expected content. Every
 * test reads through the one application Context and its Resources held by the instance, and no
 * test depends on another. The helpers assertList and inflate keep the array and layout checks
 * short.
 */
package de.pelderel.mapquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    /**
     * Namespace URI that getAttributeResourceValue needs to read android:key and
     * android:entryValues.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyIdInRNamesAResourceOfItsTypeAndName() throws Exception {
        int count = 0;
        // getClasses returns the nested type classes such as R.string and R.id, and getInt(null)
        // reads each field because the fields are static.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // The field name is the failure message, so a failure names the broken id; for
                // example R.string.asuncin must report the type "string".
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
                count++;
            }
        }
        // Pins the total, so adding or removing any resource field fails here until the number is
        // updated.
        assertEquals(836, count);
    }

    @Test
    public void textsHaveWhatTheirNamesLost() {
        // Resource names drop characters that Java identifiers cannot hold, so this checks that
        // the text still has them: asuncin must give "Asunción".
        assertEquals("Asunción", res.getString(R.string.asuncin));
        assertEquals("Côte d'Ivoire (Ivory Coast)", res.getString(R.string.cte_divoire_ivory_coast));
        assertEquals("That's right!", res.getString(R.string.that_s_right_));
        assertEquals("difficulty", res.getString(R.string._difficulty));
        // The label the package manager shows for the app must be the app_name string.
        assertEquals(res.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Test
    public void labelListsStandBesideTheirStoredValues() {
        assertList(R.array.difficulty_levels, R.array.difficulty_levels_values, R.string._difficulty_easy,
                R.string._difficulty_medium, R.string._difficulty_hard, R.string._difficulty_extreme);
        assertList(R.array.show_msg, R.array.show_msg_values, R.string._show_msg_never, R.string._show_msg_error,
                R.string._show_msg_always);
        // The label at index 1 must be on_mistake, which lines up with _show_msg_error at index 1
        // of the values.
        assertEquals(res.getString(R.string.on_mistake), res.getStringArray(R.array.show_msg)[1]);
        // The first stored language value is itself a string resource, followed by the literal
        // codes; the labels are only counted.
        assertArrayEquals(new String[] {res.getString(R.string._language_default), "en", "de"},
                res.getStringArray(R.array.languages_values));
        assertEquals(3, res.getStringArray(R.array.languages).length);
    }

    /**
     * The values array must equal the key strings in order, while the labels are checked only by
     * length, so labels and values pair one to one. For example, difficulty with four keys needs
     * values [easy, medium, hard, extreme] and four labels.
     */
    private void assertList(int labels, int values, int... keys) {
        String[] expected = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            expected[i] = res.getString(keys[i]);
        }
        assertArrayEquals(expected, res.getStringArray(values));
        assertEquals(keys.length, res.getStringArray(labels).length);
    }

    @Test
    public void screensInflateWithTheirViews() {
        View main = inflate(R.layout.main);
        assertTrue(main.findViewById(R.id.imageView1) instanceof ImageView);
        assertEquals(res.getString(R.string.start), ((Button) main.findViewById(R.id.startGame)).getText().toString());
        assertEquals(res.getString(R.string.bonus_levels), ((Button) main.findViewById(R.id.bonusLevels)).getText().toString());
        assertTrue(main.findViewById(R.id.settings) instanceof Button);
        assertTrue(main.findViewById(R.id.about) instanceof Button);

        View map = inflate(R.layout.maplayout);
        assertEquals(R.id.app_layout, map.getId());
        for (int id : new int[] {R.id.scoreText, R.id.timeText, R.id.livesText, R.id.questionText, R.id.optionsButton}) {
            assertTrue(map.findViewById(id) instanceof TextView);
        }
        // The generic findViewById is assigned to ScrollView, so a view of another type throws
        // ClassCastException. Each lookup starts from the view above it, which checks nesting and
        // not just presence.
        ScrollView scroller = map.findViewById(R.id.scene_scroller);
        FrameLayout container = scroller.findViewById(R.id.scene_container);
        assertTrue(container.findViewById(R.id.mapView) instanceof ImageView);

        View dialog = inflate(R.layout.optionsdialog);
        assertEquals(R.id.layout_root, dialog.getId());
        assertEquals(res.getString(R.string.level_selection),
                ((Button) dialog.findViewById(R.id.level_select)).getText().toString());
        for (int id : new int[] {R.id.restart, R.id.training, R.id.cancel}) {
            assertTrue(dialog.findViewById(id) instanceof Button);
        }

        View seekBar = inflate(R.layout.seek_bar_preference);
        for (int id : new int[] {R.id.seekBarPrefUnitsRight, R.id.seekBarPrefValue, R.id.seekBarPrefUnitsLeft}) {
            assertTrue(seekBar.findViewById(id) instanceof TextView);
        }
        assertTrue(seekBar.findViewById(R.id.seekBarPrefBarContainer) instanceof LinearLayout);
    }

    private View inflate(int layout) {
        // With a null parent the root's layout params are not applied; only the view types and ids
        // matter here.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void menusHoldTheSettingsItem() {
        for (int menuRes : new int[] {R.menu.activity_level_select, R.menu.activity_settings}) {
            // PopupMenu is used only to get a real Menu for the inflater; its anchor view is never
            // shown.
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            assertEquals(1, menu.size());
            assertEquals(res.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle().toString());
        }
    }

    @Test
    public void settingsScreenHoldsOnePreferencePerKey() throws Exception {
        List<String> found = new ArrayList<>();
        XmlResourceParser parser = res.getXml(R.xml.preferences);
        // Depth 2 keeps only the direct children of the root element, so nested elements are
        // ignored.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                // A missing attribute yields the default 0, which is why check boxes, having no
                // entryValues, end in " 0". The key must be a string resource reference, because
                // it is passed to getString.
                found.add(parser.getName() + " " + res.getString(parser.getAttributeResourceValue(ANDROID, "key", 0))
                        + " " + parser.getAttributeResourceValue(ANDROID, "entryValues", 0));
            }
        }
        // List equality also checks order, so reordering the preferences fails the test.
        assertEquals(List.of(
                "ListPreference difficulty " + R.array.difficulty_levels_values,
                "ListPreference show_msg " + R.array.show_msg_values,
                "ListPreference language " + R.array.languages_values,
                "CheckBoxPreference sound 0",
                "CheckBoxPreference vibrate 0"), found);
    }

    @Test
    public void placeholderArtAndSoundsLoad() throws Exception {
        // The drawable must report an intrinsic width of exactly 1 pixel.
        assertEquals(1, res.getDrawable(R.drawable.world, null).getIntrinsicWidth());
        try (InputStream sound = res.openRawResource(R.raw.whistle)) {
            byte[] head = new byte[4];
            // A four-byte read must fill the buffer, and the bytes must be the "RIFF" header that
            // opens WAV files.
            assertEquals(4, sound.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
            // Bytes after the header show that the file holds data; try-with-resources closes the
            // stream.
            assertTrue(sound.available() > 0);
        }
    }
}
