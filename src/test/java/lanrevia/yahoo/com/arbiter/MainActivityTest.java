package lanrevia.yahoo.com.arbiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothSelectButtonsReadyAndStatsHidden() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button black = activity.findViewById(R.id.buttonSelectRankBlack);
        Button white = activity.findViewById(R.id.buttonSelectRankWhite);
        assertTrue(black.isEnabled() && white.isEnabled());
        assertEquals(" Black \nto Select", black.getText().toString());
        assertEquals(" White \nto Select", white.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewStats).getVisibility());
    }
}
