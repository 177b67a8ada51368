package lanrevia.yahoo.com.arbiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a rank button in the selector dialog that is showing. */
    private static void pick(int rankButtonId) {
        latestDialog().findViewById(rankButtonId).performClick();
        idle();
    }

    /** Black picks first, then White in the selector that opens by itself; returns the winner's dialog. */
    private Dialog round(int blackRank, int whiteRank) {
        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        pick(blackRank);
        pick(whiteRank);
        return latestDialog();
    }

    private String savedHistory() {
        return activity.getSharedPreferences("mySharedPreferrencs", Context.MODE_PRIVATE)
                .getString("history items", null);
    }

    @Test
    public void startsWithBothSelectButtonsReadyAndStatsHidden() {
        Button black = activity.findViewById(R.id.buttonSelectRankBlack);
        Button white = activity.findViewById(R.id.buttonSelectRankWhite);
        assertTrue(black.isEnabled() && white.isEnabled());
        assertEquals(" Black \nto Select", black.getText().toString());
        assertEquals(" White \nto Select", white.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewStats).getVisibility());
    }

    @Test
    public void roundPicksBothRanksNamesTheWinnerAndSavesIt() {
        Button black = activity.findViewById(R.id.buttonSelectRankBlack);
        black.performClick();
        Dialog blackSelector = latestDialog();
        assertEquals("Black to select", title(blackSelector));
        assertEquals(R.style.DialogSlideRightToLeft, blackSelector.getWindow().getAttributes().windowAnimations);

        pick(R.id.imageButtonGeneral5);
        assertFalse(blackSelector.isShowing());
        assertFalse(black.isEnabled());
        assertEquals("Selection\nDone", black.getText().toString());
        Dialog whiteSelector = latestDialog();
        assertEquals("White to select", title(whiteSelector));

        pick(R.id.imageButtonPrivate);
        Dialog winner = latestDialog();
        assertTrue(winner.isShowing());
        assertEquals("The winner is BLACK", title(winner));
        String history = savedHistory();
        assertTrue(history, history.contains("\"blackPieceId\":14,\"whitePieceId\":2,\"winner\":\"B\""));
        assertTrue(black.isEnabled() && activity.findViewById(R.id.buttonSelectRankWhite).isEnabled());
    }

    @Test
    public void adjudicationRules() {
        Object[][] expected = {
                // black's rank, white's rank, winner, message
                {R.id.imageButtonPrivate, R.id.imageButtonSpy, "BLACK", null},
                {R.id.imageButtonSpy, R.id.imageButtonPrivate, "WHITE", null},
                {R.id.imageButtonSpy, R.id.imageButtonGeneral5, "BLACK", null},
                {R.id.imageButtonColonel, R.id.imageButtonGeneral1, "WHITE", null},
                {R.id.imageButtonMajor, R.id.imageButtonMajor, "SPLIT", null},
                {R.id.imageButtonFlag, R.id.imageButtonFlag, "FLAG v FLAG", "* Game over. Player who initiated the challenge wins."},
                {R.id.imageButtonCaptain, R.id.imageButtonFlag, "BLACK", "* Game over. White's flag is captured."},
                {R.id.imageButtonFlag, R.id.imageButtonSergeant, "WHITE", "* Game over. Black's flag is captured."},
        };
        for (int i = 0; i < expected.length; i++) {
            Dialog winner = round((Integer) expected[i][0], (Integer) expected[i][1]);
            assertEquals("rule " + i, "The winner is " + expected[i][2], title(winner));
            assertEquals("rule " + i, expected[i][3], message(winner));
            winner.dismiss();
        }
    }

    @Test
    public void resetStartsTheRoundFromNoPicks() {
        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        pick(R.id.imageButtonGeneral5);

        shadowOf(activity).clickMenuItem(R.id.menuReset);
        assertEquals("Rank selection has been reset", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.buttonSelectRankBlack).isEnabled());

        // White picks first now; with Black's earlier pick gone, Black's selector opens by itself.
        activity.findViewById(R.id.buttonSelectRankWhite).performClick();
        pick(R.id.imageButtonFlag);
        assertEquals("Black to select", title(latestDialog()));
        assertNull(savedHistory());
    }
}
