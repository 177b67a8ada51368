/*
 * Robolectric tests that drive MainActivity through its buttons, rank-selector dialogs and options
 * menu, then check dialog titles, toasts, view state and the JSON history it saves. Each test gets
 * a freshly set-up activity from setUp. Helpers such as pick and round click a view, then idle the
 * main looper so posted work and new dialogs appear before the next lookup. Dialog lookups go
 * through ShadowDialog.getLatestDialog, so each step reads whichever dialog was created last, and
 * helpers must be called in the order the screen opens dialogs. History is read straight from
 * shared preferences or through a HistoryActivity built from the captured intent.
 */
package lanrevia.yahoo.com.arbiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
    /**
     * Kept so a test can drive the lifecycle through destroy and then rebuild the activity by
     * calling setUp again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start, resume and visible, so its views and
        // options menu are ready for clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        // The title is read from the appcompat alertTitle view, so this only works for
        // support-library AlertDialogs.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Returns null when the message view is hidden, which lets rule rows that expect no
        // message compare against null.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private static void idle() {
        // Runs queued main-looper tasks so that dismissals, follow-up dialogs and toasts posted by
        // a click take effect before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a rank button in the selector dialog that is showing. */
    private static void pick(int rankButtonId) {
        latestDialog().findViewById(rankButtonId).performClick();
        idle();
    }

    /** Black picks first, then White in the selector that opens by itself; returns the winner's dialog. */
    private Dialog round(int blackRank, int whiteRank) {
        // Picking Black's rank opens White's selector, so the second pick lands in the new latest
        // dialog.
        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        pick(blackRank);
        pick(whiteRank);
        return latestDialog();
    }

    private String savedHistory() {
        // Reads the raw JSON string the activity stores; null means no round has been saved yet.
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
        // Reads windowAnimations from the window attributes to check that the slide style is
        // applied to the selector.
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
        // General5 and Private are stored as piece ids 14 and 2, with winner code B for Black.
        assertTrue(history, history.contains("\"blackPieceId\":14,\"whitePieceId\":2,\"winner\":\"B\""));
        // Both select buttons are enabled again once a round has finished, ready for the next one.
        assertTrue(black.isEnabled() && activity.findViewById(R.id.buttonSelectRankWhite).isEnabled());
    }

    @Test
    public void adjudicationRules() {
        // Traced through round: Private beats Spy, Spy beats a higher rank but loses to Private,
        // equal ranks split, and any rank that meets a flag ends the game.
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
            // Closing the winner dialog keeps it from staying on screen under the next round's
            // selectors.
            winner.dismiss();
        }
    }

    @Test
    public void resetStartsTheRoundFromNoPicks() {
        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        pick(R.id.imageButtonGeneral5);

        // The reset comes mid-round, after Black has picked but before White has.
        shadowOf(activity).clickMenuItem(R.id.menuReset);
        assertEquals("Rank selection has been reset", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.buttonSelectRankBlack).isEnabled());

        // White picks first now; with Black's earlier pick gone, Black's selector opens by itself.
        activity.findViewById(R.id.buttonSelectRankWhite).performClick();
        pick(R.id.imageButtonFlag);
        assertEquals("Black to select", title(latestDialog()));
        // No round finished, so nothing was written to history.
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
        // Reports which drawable resource the button's image was loaded from, so dead and live
        // pieces can be told apart.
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
        // On this first open the prompt's message is the disable_match_play string.
        assertEquals(activity.getString(R.string.disable_match_play), message(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Statistics and Match Play turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.textViewStats));
        assertEquals(View.VISIBLE, visibility(R.id.textViewStatsInstructions));
        assertEquals("WHITE: 0", text(R.id.textViewWhiteWins));

        // General5 beats General4, so Black's count goes to 1 and White's General4 is marked lost.
        round(R.id.imageButtonGeneral5, R.id.imageButtonGeneral4).dismiss();
        assertEquals("BLACK: 1", text(R.id.textViewBlackWins));

        // Destroying and rebuilding the activity checks that counts, view visibility and lost
        // pieces survive a restart.
        controller.pause().stop().destroy();
        setUp();
        assertEquals(View.VISIBLE, visibility(R.id.textViewBlackWins));
        assertEquals("BLACK: 1", text(R.id.textViewBlackWins));
        assertEquals("Splits: 0", text(R.id.textViewSplits));
        activity.findViewById(R.id.buttonSelectRankWhite).performClick();
        // White's General4, lost in the earlier round, now shows the white dead-soldier image.
        assertEquals(R.drawable.dead_soldier_white, imageOf(latestDialog(), R.id.imageButtonGeneral4));
        latestDialog().dismiss();

        // Disabling answers the same prompt with the negative button.
        matchTracking(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Statistics and Match Play turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.textViewBlackWins));
        assertEquals(View.INVISIBLE, visibility(R.id.textViewStatsInstructions));
    }

    @Test
    public void lostRankShowsDeadWhenTheSelectorOpensAndCannotBePicked() {
        matchTracking(DialogInterface.BUTTON_POSITIVE);
        // The Sergeant takes Black's flag, so White wins and Black's flag is marked lost.
        round(R.id.imageButtonFlag, R.id.imageButtonSergeant).dismiss();

        activity.findViewById(R.id.buttonSelectRankBlack).performClick();
        Dialog selector = latestDialog();
        // Only the lost rank shows as dead; the Sergeant, which won, keeps its own image.
        assertEquals(R.drawable.dead_soldier_black, imageOf(selector, R.id.imageButtonFlag));
        assertEquals(R.drawable.sergeant_black, imageOf(selector, R.id.imageButtonSergeant));
        // Tapping a dead rank leaves the selector open and Black's button enabled, so no pick is
        // made.
        pick(R.id.imageButtonFlag);
        assertTrue(selector.isShowing());
        assertTrue(activity.findViewById(R.id.buttonSelectRankBlack).isEnabled());

        // A live rank is accepted and hands over to White's selector as usual.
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
        // After Reset Game, Black's flag shows its normal image again and can be picked.
        assertEquals(R.drawable.flag_black, imageOf(selector, R.id.imageButtonFlag));
        pick(R.id.imageButtonFlag);
        assertFalse(selector.isShowing());
    }

    /** Answers the History prompt; returns the activity it started, or null. */
    private Intent answerHistoryPrompt(String answer) {
        shadowOf(activity).clickMenuItem(R.id.menuItemHistory);
        Dialog prompt = latestDialog();
        // The passcode EditText is the first child of the dialog's custom panel.
        ViewGroup custom = prompt.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(answer);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        // Returns null when the answer is refused and no activity is started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static TableLayout historyTable(Intent intent) {
        // Builds HistoryActivity from the captured intent so its table rows can be inspected.
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get().findViewById(R.id.tableLayout1);
    }

    private static String cell(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    private static boolean bold(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void historyNeedsItsPasscodeAndListsTheRoundsNewestFirst() {
        shadowOf(activity).clickMenuItem(R.id.menuItemHistory);
        // With no saved rounds the menu shows a toast instead of the passcode prompt.
        assertEquals("No History Items Yet", ShadowToast.getTextOfLatestToast());

        round(R.id.imageButtonGeneral5, R.id.imageButtonPrivate).dismiss();
        round(R.id.imageButtonMajor, R.id.imageButtonColonel).dismiss();
        round(R.id.imageButtonSpy, R.id.imageButtonSpy).dismiss();

        shadowOf(activity).clickMenuItem(R.id.menuItemHistory);
        assertEquals("Type 'salute' to continue", message(latestDialog()));
        latestDialog().dismiss();
        // A wrong answer starts nothing and shows the incorrect-passcode toast.
        assertNull(answerHistoryPrompt("bunker"));
        assertEquals("Incorrect passcode, please try again", ShadowToast.getTextOfLatestToast());
        // Leading and trailing spaces and upper case are accepted, so the answer is trimmed and
        // compared without regard to case.
        Intent started = answerHistoryPrompt("  SALUTE ");
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());

        // Rows come newest first: the Spy split, then Major against Colonel, then General5 against
        // Private.
        TableLayout table = historyTable(started);
        assertEquals(3, table.getChildCount());
        TableRow split = (TableRow) table.getChildAt(0);
        TableRow whiteWon = (TableRow) table.getChildAt(1);
        TableRow blackWon = (TableRow) table.getChildAt(2);
        // The first column is a timestamp in year-month-day hour:minute:second form.
        assertTrue(cell(split, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Spy", cell(split, 1));
        // In a split neither rank is bold; in a win only the winner's column is bold.
        assertFalse(bold(split, 1) || bold(split, 2));
        assertEquals("Major", cell(whiteWon, 1));
        assertEquals("Colonel", cell(whiteWon, 2));
        assertTrue(bold(whiteWon, 2) && !bold(whiteWon, 1));
        assertEquals("5-Star General", cell(blackWon, 1));
        assertTrue(bold(blackWon, 1) && !bold(blackWon, 2));
        // Rows at index 0 and 2 carry the row_border background while row 1 has none.
        assertEquals(R.drawable.row_border, shadowOf(split.getBackground()).getCreatedFromResId());
        assertNull(whiteWon.getBackground());
        assertEquals(R.drawable.row_border, shadowOf(blackWon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void historyKeepsTheNewest50Rounds() {
        // One Spy against Flag round followed by MAX_HIST_ITEMS Major splits makes one round more
        // than the cap, so the oldest, the Spy round, must be dropped.
        round(R.id.imageButtonSpy, R.id.imageButtonFlag).dismiss();
        for (int i = 0; i < MainActivity.MAX_HIST_ITEMS; i++) {
            round(R.id.imageButtonMajor, R.id.imageButtonMajor).dismiss();
        }
        // The test relies on the answer marshal also opening the history screen.
        TableLayout table = historyTable(answerHistoryPrompt("marshal"));
        assertEquals(MainActivity.MAX_HIST_ITEMS, table.getChildCount());
        // The last row, the oldest one kept, is a Major split, which shows the Spy round was
        // removed.
        assertEquals("Major", cell((TableRow) table.getChildAt(MainActivity.MAX_HIST_ITEMS - 1), 1));
    }

    @Test
    public void clearHistoryAsksFirst() {
        round(R.id.imageButtonGeneral5, R.id.imageButtonPrivate).dismiss();

        shadowOf(activity).clickMenuItem(R.id.menuItemClearHistory);
        assertEquals(activity.getString(R.string.are_you_sure), message(latestDialog()));
        // Declining leaves Black's win in the stored history.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(savedHistory().contains("\"winner\":\"B\""));

        shadowOf(activity).clickMenuItem(R.id.menuItemClearHistory);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        // Confirming stores an empty JSON array rather than removing the key.
        assertEquals("[]", savedHistory());
        shadowOf(activity).clickMenuItem(R.id.menuItemHistory);
        assertEquals("No History Items Yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpMenuOpensTheHelpScreen() {
        shadowOf(activity).clickMenuItem(R.id.menuHelp);
        Intent started = shadowOf(activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        ScrollView screen = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        // The help screen is a ScrollView whose first child shows the help_text string.
        assertEquals(help.getString(R.string.help_text), ((TextView) screen.getChildAt(0)).getText().toString());
    }
}
