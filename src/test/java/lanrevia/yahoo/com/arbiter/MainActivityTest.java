package lanrevia.yahoo.com.arbiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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

    private static void press(Dialog dialog, int whichButton) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(whichButton).performClick();
        idle();
    }

    /** Answers the Match Tracking dialog with Enable or Disable. */
    private void matchTracking(int whichButton) {
        shadowOf(activity).clickMenuItem(R.id.menuItemMatchTracking);
        press(latestDialog(), whichButton);
    }

    private static int imageOf(Dialog selector, int rankButtonId) {
        ImageButton button = selector.findViewById(rankButtonId);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private String text(int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getText().toString();
    }

    private int visibility(int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    @Test
    public void matchTrackingCountsWinsKeepsThemAcrossARestartAndTurnsOff() {
        shadowOf(activity).clickMenuItem(R.id.menuItemMatchTracking);
        Dialog prompt = latestDialog();
        assertEquals(activity.getString(R.string.disable_match_play), message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Statistics and Match Play turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.textViewStats));
        assertEquals(View.VISIBLE, visibility(R.id.textViewStatsInstructions));
        assertEquals("WHITE: 0", text(R.id.textViewWhiteWins));

        round(R.id.imageButtonGeneral5, R.id.imageButtonGeneral4).dismiss();
        assertEquals("BLACK: 1", text(R.id.textViewBlackWins));

        controller.pause().stop().destroy();
        setUp();
        assertEquals(View.VISIBLE, visibility(R.id.textViewBlackWins));
        assertEquals("BLACK: 1", text(R.id.textViewBlackWins));
        assertEquals("Splits: 0", text(R.id.textViewSplits));
        activity.findViewById(R.id.buttonSelectRankWhite).performClick();
        assertEquals(R.drawable.dead_soldier_white, imageOf(latestDialog(), R.id.imageButtonGeneral4));
        latestDialog().dismiss();

        matchTracking(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Statistics and Match Play turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.textViewBlackWins));
        assertEquals(View.INVISIBLE, visibility(R.id.textViewStatsInstructions));
    }

    @Test
    public void lostRankShowsDeadWhenTheSelectorOpensAndCannotBePicked() {
        matchTracking(DialogInterface.BUTTON_POSITIVE);
        round(R.id.imageButtonFlag, R.id.imageButtonSergeant).dismiss();

        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        Dialog selector = latestDialog();
        assertEquals(R.drawable.dead_soldier_black, imageOf(selector, R.id.imageButtonFlag));
        assertEquals(R.drawable.sergeant_black, imageOf(selector, R.id.imageButtonSergeant));
        pick(R.id.imageButtonFlag);
        assertTrue(selector.isShowing());
        assertTrue(activity.findViewById(R.id.buttonSelectRankBlack).isEnabled());

        pick(R.id.imageButtonMajor);
        assertFalse(selector.isShowing());
        assertEquals("White to select", title(latestDialog()));
    }

    @Test
    public void resetGameZeroesTheCountsAndRestoresEveryPiece() {
        matchTracking(DialogInterface.BUTTON_POSITIVE);
        round(R.id.imageButtonFlag, R.id.imageButtonSergeant).dismiss();
        assertEquals("WHITE: 1", text(R.id.textViewWhiteWins));

        shadowOf(activity).clickMenuItem(R.id.menuItemResetGame);
        assertEquals("All lives restored. Ready for a new game.", ShadowToast.getTextOfLatestToast());
        assertEquals("WHITE: 0", text(R.id.textViewWhiteWins));
        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        Dialog selector = latestDialog();
        assertEquals(R.drawable.flag_black, imageOf(selector, R.id.imageButtonFlag));
        pick(R.id.imageButtonFlag);
        assertFalse(selector.isShowing());
    }
}
