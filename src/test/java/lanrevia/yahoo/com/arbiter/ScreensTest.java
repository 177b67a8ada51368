/*
 * Robolectric tests for two screens outside MainActivity: the ranks screen's scrolling text and
 * the rows that RankAdapter builds. The adapter test sets up a bare Activity and a Spinner, then
 * asks the adapter directly for a normal view and a drop-down view. For each view it checks the
 * name text and the drawable resource the image was created from.
 */
package lanrevia.yahoo.com.arbiter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void ranksScreenListsTheRanks() {
        DisplayRanksActivity ranks = Robolectric.buildActivity(DisplayRanksActivity.class).setup().get();
        // The first child of the content view is a ScrollView, and its first child holds the
        // ranks_text string.
        ScrollView screen = (ScrollView) ((ViewGroup) ranks.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ranks.getString(R.string.ranks_text), ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void rankAdapterShowsEachRanksImageAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        // Two items with different names and images are enough to show that position 0 and
        // position 1 map to different items.
        spinner.setAdapter(new RankAdapter(activity, new ArrayList<>(Arrays.asList(
                new RankItem("Spy", R.drawable.spy_white), new RankItem("Flag", R.drawable.flag_white)))));

        // Passing null as convertView makes the adapter inflate a new row instead of reusing one.
        View row = spinner.getAdapter().getView(0, null, spinner);
        assertEquals("Spy", ((TextView) row.findViewById(R.id.textViewRankName)).getText().toString());
        assertEquals(R.drawable.spy_white, imageOf(row));
        // The drop-down view is checked on its own because a Spinner shows it separately from the
        // selected-item view.
        View dropDown = ((RankAdapter) spinner.getAdapter()).getDropDownView(1, null, spinner);
        assertEquals("Flag", ((TextView) dropDown.findViewById(R.id.textViewRankName)).getText().toString());
        assertEquals(R.drawable.flag_white, imageOf(dropDown));
    }

    private static int imageOf(View row) {
        // Reports the drawable resource the row's image was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewRank)).getDrawable()).getCreatedFromResId();
    }
}
