/*
 * Arbitrates one challenge at a time between a Black and a White player: each side picks a rank
 * from an image-button dialog, the two rank weights are compared, the winner is shown and logged,
 * and the round state is zeroed. A button click stores the current player and opens that player's
 * dialog. The tapped image is mapped to a rank index, performRankSelected records its weight, and
 * checkIfReadyToAdjudicate either opens the other player's dialog or runs performAdjudication.
 * Rank lookups share one index layout and only read indices 2 and up; the fixed tables hold -1 in
 * slots 0 and 1. When match tracking is on, remaining piece counts and win/split counters persist
 * in SharedPreferences as Gson JSON, and exhausted ranks cannot be chosen. History items are
 * persisted whatever the tracking setting, capped at MAX_HIST_ITEMS, and opened in another
 * activity behind a typed passcode.
 */
package lanrevia.yahoo.com.arbiter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

	/**
	 * saveHistoryItem drops the oldest entry once the list grows past this, so at most 50 items
	 * are kept.
	 */
	static final int MAX_HIST_ITEMS = 50;

	private boolean skipConfirmation = true;   // hard-coded
	private boolean autoAdjudicate = true;     // hard-coded

	/**
	 * Weight of each rank, loaded from the ranks_weight resource and indexed like
	 * imageButtonResourceIds. A higher weight beats a lower one, except for the pairs
	 * special-cased in adjudicateWinner.
	 */
	private int[] rankWeights;

	/**
	 * Holds "Black", "White" or null between rounds. isBlackPlaying compares against "Black", so
	 * any other value, including null, is treated as White.
	 */
	private String currentPlayer;
	/**
	 * Rank index of the last button tapped. It is -1 when the tapped view is not a rank button,
	 * and initActivity resets it to 0.
	 */
	private int indexOfSelectedRank;
	public boolean isSkipConfirmation() {
		return skipConfirmation;
	}

	public void setSkipConfirmation(boolean skipConfirmation) {
		this.skipConfirmation = skipConfirmation;
	}

	public boolean isAutoAdjudicate() {
		return autoAdjudicate;
	}

	public void setAutoAdjudicate(boolean autoAdjudicate) {
		this.autoAdjudicate = autoAdjudicate;
	}

	public void setCurrentPlayer(String currentPlayer) {
		this.currentPlayer = currentPlayer;
	}
	public String getCurrentPlayer() { return this.currentPlayer; }

	private Button buttonRankSelectBlack;
	private Button buttonRankSelectWhite;

	/**
	 * Chronological list of past adjudications, oldest first, read from and written back to the
	 * "history items" preference key as JSON.
	 */
	private ArrayList<HistoryItem> historyItems;

	 /**
	  * Every adjudication increments these counters, but they are loaded and saved only while
	  * matchTracking is on.
	  */
	 private int    blackWins, whiteWins, splits;
	 private TextView textViewStats, textViewWhiteWins, textViewBlackWins, textViewSplits;
	 private TextView textViewMainTitle;
	 /**
	  * Weights picked this round. A value of 0 means the player has not chosen yet;
	  * checkIfReadyToAdjudicate relies on this, so every configured weight must be positive.
	  */
	 private int      rankWeightBlack, rankWeightWhite;

	 AlertDialog.Builder rankSelectorAlertDialog;
	 AlertDialog         adRankSelect;
	 SharedPreferences   mySharedPreferences;
	 /**
	  * The text the user must type to open the history; setHistoryPassCode picks it each time the
	  * prompt opens.
	  */
	 private String      historyPassCode;

	 /**
	  * When true, piece counts and counters are persisted and exhausted ranks are blocked. It is
	  * read from the "matchTracking" key and changed only by enableDisableTrackingPrompt.
	  */
	 private boolean matchTracking = false;
	 private int[]   imageFileIdsWhite;
	 private int[]   imageFileIdsBlack;
	 /**
	  * Maps rank index to rank-selector button id; findIndexOfMatchingImageButtonId does the
	  * reverse lookup.
	  */
	 private int[]   imageButtonResourceIds;
     private EditText promptInput;

	 /**
	  * Remaining pieces per rank index for each side. A count of 0 marks the rank as eliminated,
	  * and eliminatePiece decrements one slot per loss.
	  */
	 private int[]   whitePieces, blackPieces;
	 /**
	  * Guards the setup block in initActivity.
	  */
	 private boolean isInitialized = false;

	/**
	 * Binds the stat and title views and makes the title visible again, undoing the hiding that
	 * checkIfReadyToAdjudicate does when auto adjudication is off.
	 */
	private void initTextViews() {
		textViewMainTitle = (TextView)findViewById(R.id.textViewMainTitle);
		textViewMainTitle.setVisibility(View.VISIBLE);
		textViewWhiteWins = (TextView)findViewById(R.id.textViewWhiteWins);
		textViewBlackWins = (TextView)findViewById(R.id.textViewBlackWins);
		textViewSplits    = (TextView)findViewById(R.id.textViewSplits);
		textViewStats     = (TextView)findViewById(R.id.textViewStats);
	}

	/**
	 * Fills each table only if it is still null or empty, so repeated initActivity calls keep the
	 * in-memory piece counts instead of reloading full counts from resources.
	 */
	private void initArrays() {
		if(imageFileIdsBlack == null || imageFileIdsBlack.length == 0)
			populateImageResourceIds();

		if(rankWeights == null || rankWeights.length == 0)
			rankWeights = getResources().getIntArray(R.array.ranks_weight);

		if(imageButtonResourceIds == null || imageButtonResourceIds.length == 0) {
			initImageButtonResourceIds();
		}

		if(whitePieces == null || whitePieces.length == 0) {
			initPiecesArrays();
		}
	}

	private void initPiecesArrays() {
		whitePieces = getResources().getIntArray(R.array.white_pieces);
		blackPieces = getResources().getIntArray(R.array.black_pieces);
	}

	/**
	 * Slots 0 and 1 hold -1 so that index 2 onward lines up with the other rank arrays. The order
	 * runs from the top general down to the flag.
	 */
	private void initImageButtonResourceIds() {
		imageButtonResourceIds = new int[17];
		imageButtonResourceIds[0]  = -1;
		imageButtonResourceIds[1]  = -1;
		imageButtonResourceIds[2]  = R.id.imageButtonGeneral5;
		imageButtonResourceIds[3]  = R.id.imageButtonGeneral4;
		imageButtonResourceIds[4]  = R.id.imageButtonGeneral3;
		imageButtonResourceIds[5]  = R.id.imageButtonGeneral2;
		imageButtonResourceIds[6]  = R.id.imageButtonGeneral1;
		imageButtonResourceIds[7]  = R.id.imageButtonColonel;
		imageButtonResourceIds[8]  = R.id.imageButtonLtColonel;
		imageButtonResourceIds[9]  = R.id.imageButtonMajor;
		imageButtonResourceIds[10] = R.id.imageButtonCaptain;
		imageButtonResourceIds[11] = R.id.imageButtonLieutenant1;
		imageButtonResourceIds[12] = R.id.imageButtonLieutenant2;
		imageButtonResourceIds[13] = R.id.imageButtonSergeant;
		imageButtonResourceIds[14] = R.id.imageButtonPrivate;
		imageButtonResourceIds[15] = R.id.imageButtonSpy;
		imageButtonResourceIds[16] = R.id.imageButtonFlag;
	}

	/**
	 * Enabling also makes the button visible; disabling keeps it on screen, grayed, with a done
	 * label.
	 */
	private void enableDisableBlackButton(boolean isEnabled) {
		if(isEnabled) {
			buttonRankSelectBlack.setVisibility(View.VISIBLE);
		    buttonRankSelectBlack.setEnabled(true);
		    buttonRankSelectBlack.setTextColor(getResources().getColor(R.color.white));
		    buttonRankSelectBlack.setText(" Black \nto Select");
		} else {
			buttonRankSelectBlack.setEnabled(false);
			buttonRankSelectBlack.setTextColor(getResources().getColor(R.color.gray));
			buttonRankSelectBlack.setText("Selection\nDone");
		}
	}

	/**
	 * Same as the Black version, but enabled text is black instead of white.
	 */
	private void enableDisableWhiteButton(boolean isEnabled) {
		if(isEnabled) {
			buttonRankSelectWhite.setVisibility(View.VISIBLE); 
		    buttonRankSelectWhite.setEnabled(true);
		    buttonRankSelectWhite.setTextColor(getResources().getColor(R.color.black));
		    buttonRankSelectWhite.setText(" White \nto Select");
		} else {
			buttonRankSelectWhite.setEnabled(false);
			buttonRankSelectWhite.setTextColor(getResources().getColor(R.color.gray));
			buttonRankSelectWhite.setText("Selection\nDone");
		}
	}

	/**
	 * Both buttons start selectable, and each click handler records its player before opening the
	 * dialog.
	 */
	private void initButtons() {
		buttonRankSelectBlack = (Button)findViewById(R.id.buttonSelectRankBlack);
		buttonRankSelectWhite = (Button)findViewById(R.id.buttonSelectRankWhite);
		enableDisableBlackButton(true);
		enableDisableWhiteButton(true);

		buttonRankSelectBlack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player must be set first, because the dialog layout, dead-rank marking and
				// later weight storage all read it.
				setCurrentPlayer("Black");
				displayRankSelectorDialog();
			}
		});

		buttonRankSelectWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentPlayer("White");
				displayRankSelectorDialog();
			}
		});
	}

	/**
	 * Applies a chosen rank: stores its weight for the current player, grays that player's button,
	 * then decides whether to adjudicate or prompt the other side. currentPlayer must still name
	 * the choosing player when this runs.
	 */
	private void performRankSelected() {
		saveRankWeight(getIndexOfSelectedRank());
		if(isBlackPlaying()) {
			enableDisableBlackButton(false);
		} else {
			enableDisableWhiteButton(false);			
		}
		checkIfReadyToAdjudicate();
	}

	/**
	 * Order matters. Counters and piece counts change inside adjudicateWinner before they are
	 * saved, and initActivity clears the weights only after saveHistoryItem has recorded them.
	 */
	private void performAdjudication() {
		String winner = adjudicateWinner();
		saveHistoryItem(winner);
		saveStats();
		saveCurrentPieces();
		initActivity();
	}

	private int getIndexOfSelectedRank() {
		return indexOfSelectedRank;
	}

	 /**
	  * With tracking on, checks each rank index from 2 and swaps the button image to the dead
	  * soldier when the current player's count there is 0.
	  */
	 public void updateRankSelector(View view) {
		if(matchTracking == false) return;
		for(int index = 2; index < whitePieces.length; index++) {
			ImageButton ib = (ImageButton)view.findViewById(imageButtonResourceIds[index]);
			if(isBlackPlaying()) {
				if(blackPieces[index] == 0) ib.setImageResource(R.drawable.dead_soldier_black);
			} else {
				if(whitePieces[index] == 0) ib.setImageResource(R.drawable.dead_soldier_white);
			}
		}
	 }

	 /**
	  * Builds a new dialog on every call and inflates the current player's selector layout; any
	  * player other than "White" gets the black layout.
	  */
	 private void displayRankSelectorDialog() {
		rankSelectorAlertDialog = new AlertDialog.Builder(this);
        rankSelectorAlertDialog.setIcon(R.drawable.arbiter_icon);
        int animation = 0;

	/*
	 * Depending on whether the white or black player has been selected, we set up
	 * the pop up window with that player's rank selector layout and slide animation.
	 * */

       if ("White".equals(getCurrentPlayer())) {
            // initialize the white rank selector image
            View w = getLayoutInflater().inflate(R.layout.rank_selector_white, null);
            rankSelectorAlertDialog.setView(w);
            updateRankSelector(w);
               animation = R.style.DialogSlideLeftToRight;
       } else {
            // initialize the black rank selector image
            View b = getLayoutInflater().inflate(R.layout.rank_selector_black, null);
            rankSelectorAlertDialog.setView(b);
            updateRankSelector(b);
            animation = R.style.DialogSlideRightToLeft;
       }

       rankSelectorAlertDialog.setTitle(getCurrentPlayer() + " to select");
       adRankSelect = rankSelectorAlertDialog.create();
       // The animation is set on the created dialog's window before show, so it applies to the
       // dialog's entrance.
       adRankSelect.getWindow().getAttributes().windowAnimations = animation;
       adRankSelect.show();
	 }

     /**
      * Linear search over indices 2 and up. Returns -1 when the id matches no rank button.
      */
     private int findIndexOfMatchingImageButtonId(int id) {
		 int result = -1;
		 for(int index = 2; index < imageButtonResourceIds.length; index++) {
			 if(id == imageButtonResourceIds[index]) { result = index; break; }
		 }
		 return result;
	 }


	/**
	 * Returns true, and shows the dead image on the tapped button, when the given side has no
	 * pieces left at that index. With tracking off it never blocks, and any color other than "W"
	 * is checked against Black's counts.
	 */
	private boolean isPieceElimnated(View v, int index, String color) {
		if(matchTracking == false) return false;

		if("W".equals(color)) {
			if(whitePieces[index] == 0) {
				((ImageButton)v).setImageResource(R.drawable.dead_soldier_white);
				return true;
			}
		} else {
			if(blackPieces[index] == 0) {
				((ImageButton)v).setImageResource(R.drawable.dead_soldier_black);
				return true;
			}
		}

		 return false;
	}

	/**
	 * Handles a tapped rank button. Unknown ids and dead ranks return early and leave the dialog
	 * open; otherwise the opponent's button is grayed, the dialog closes, and the choice is
	 * applied when confirmation is skipped, which loadPreferrences sets to true.
	 */
	public void setIndexOfSelectedRank(View view) {
		 if(view == null) return;

		 indexOfSelectedRank = findIndexOfMatchingImageButtonId(view.getId());
		 if(indexOfSelectedRank < 2) return;

		 if(isBlackPlaying()) {
			 if(isPieceElimnated(view, indexOfSelectedRank, "B")) {
			 	return;
			 }
			 // checkIfReadyToAdjudicate re-enables this button if that side still has to choose.
			 enableDisableWhiteButton(false);
		 }  else {
			 if(isPieceElimnated(view, indexOfSelectedRank, "W")) {
			 	return;
			 }
			 enableDisableBlackButton(false);
		 }
		 // The dialog closes before the choice is applied, because applying it can open the other
		 // player's dialog.
		 adRankSelect.cancel();

		 if(isSkipConfirmation()) {
			 performRankSelected();
		 }
	}

	/**
	 * Decrements the count for the rank with this weight. If no rank has that weight, the lookup
	 * returns 0 and slot 0 is decremented. This runs whether or not tracking is on; only saving
	 * depends on the flag.
	 */
	private void eliminatePiece(String color, int rankWeight) {
		int index = findIndexOfPieceGivenWeight(rankWeight);
		if("B".equals(color)) {
			blackPieces[index]--;
		} else {
			whitePieces[index]--;
		}
	}

	/**
	 * Returns the first index from 2 whose weight matches, or 0 if none does. If two ranks share a
	 * weight, the lower index is returned.
	 */
	private int findIndexOfPieceGivenWeight(int weight) {
		int found = 0;
		for(int index = 2; index < rankWeights.length; index++) {
			if(weight == rankWeights[index]) {
				found = index;
				break;
			}
		}
		return found;
	}

	/**
	 * The special pairs are tested before the general comparison: weight 2 beats 15 from either
	 * side, and two weight-1 pieces count as a split that removes both. Otherwise the higher
	 * weight wins; for example, Black 10 against White 7 gives BLACK, adds one to blackWins and
	 * removes one White piece of weight 7. Equal weights remove one piece from each side. A loser
	 * of weight 1 adds a game-over message, which treats weight 1 as the flag.
	 */
	private String adjudicateWinner() {
		String winner  = null;
		String message = null;

		if(rankWeightBlack == 2 && rankWeightWhite == 15) {
			winner = "BLACK";
			blackWins++;
			eliminatePiece("W", rankWeightWhite);
		}
		else
		if(rankWeightBlack == 15 && rankWeightWhite == 2) {
			winner = "WHITE";
			whiteWins++;
			eliminatePiece("B", rankWeightBlack);
		}
		else
		if(rankWeightBlack == 1 && rankWeightWhite == 1) {
			winner = "FLAG v FLAG";
			message = "* Game over. Player who initiated the challenge wins.";
			splits++;
			eliminatePiece("B", rankWeightBlack);
			eliminatePiece("W", rankWeightWhite);
		}
		else
		if(rankWeightBlack > rankWeightWhite) {   // Higher weight wins
			winner = "BLACK";
			if(rankWeightWhite == 1)
				message = "* Game over. White's flag is captured.";
			blackWins++;
			eliminatePiece("W", rankWeightWhite);
		}
		else
		if(rankWeightBlack < rankWeightWhite) {
			winner = "WHITE";
			if(rankWeightBlack == 1)
				message = "* Game over. Black's flag is captured.";
			whiteWins++;
			eliminatePiece("B", rankWeightBlack);
		}
		else {  // both equal weights
			winner = "SPLIT";
			splits++;
			eliminatePiece("W", rankWeightWhite);
			eliminatePiece("B", rankWeightBlack);
		}

		// show returns at once, so performAdjudication goes on saving and resetting while the
		// result dialog is still on screen.
		showWinner(winner, message);
		
		return winner;
	}

	/**
	 * Builds a one-button result dialog; the message line appears only when adjudicateWinner
	 * supplied one.
	 */
	private void showWinner(String winner, String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("The winner is " + winner);
		dlg.setIcon(R.drawable.arbiter_icon);
		
		if(message != null) dlg.setMessage(message);
		
		dlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});

		dlg.create().show();
	}

	/**
	 * Clears the round state and, while isInitialized is false, runs the full setup. Views and
	 * arrays come first, then the preferences store, because loadPreferrences, hideOrShowStats and
	 * displayStats need both. loadCurrentPieces comes last so saved counts replace the resource
	 * defaults.
	 */
	private void initActivity() {
		rankWeightBlack      = rankWeightWhite = indexOfSelectedRank = 0;
		setCurrentPlayer(null);

		// Must be performed the first time through
		if(isInitialized == false) {
			initSpinners();
			initTextViews();
			initArrays();
			initButtons();

			// used to save history items
			mySharedPreferences = getSharedPreferences("mySharedPreferrencs", MODE_PRIVATE);

			loadPreferrences();
			loadHistoryItems();
			loadStats();

			hideOrShowStats();
			displayStats();

			loadCurrentPieces();
		}
	}

	/**
	 * The flag is stored as a JSON string and parsed back through Gson's Boolean type; a null
	 * parse becomes false. A missing key leaves matchTracking unchanged. mySharedPreferences and
	 * the stat views must already be set.
	 */
	private void loadPreferrences() {
		setSkipConfirmation(true);   // hard-coded
		setAutoAdjudicate(true);     // hard-coded

		 Gson    gson       = new Gson();
		 String  json       = mySharedPreferences.getString("matchTracking", null);

		 if(json != null) {
			 Type type = new TypeToken<Boolean>(){}.getType();
			 Boolean track  = gson.fromJson(json, type);
			 matchTracking  = track == null ? false : track;
		 }

		 hideOrShowStats();
	}

	/**
	 * Writes the flag as a JSON-encoded string, so true is stored as the quoted text true, which
	 * loadPreferrences reads back. commit writes before returning.
	 */
	private void savePreferrencesToSharedPreferrences() {
		Gson gson = new Gson();
		SharedPreferences.Editor   prefsEditor = mySharedPreferences.edit();
		prefsEditor.putString("matchTracking", gson.toJson(String.valueOf(matchTracking)));
		prefsEditor.commit();
	}

	/**
	 * Replaces the whole stored list with the current in-memory list.
	 */
	private void saveHistoryToSharedPreferrences() {
		SharedPreferences.Editor prefsEditor = mySharedPreferences.edit();
		Gson    gson    = new Gson();
		String  json    = gson.toJson(historyItems);
		prefsEditor.putString( "history items", json );
		prefsEditor.commit();
	}

	/**
	 * Records this round's weights plus the first letter of the winner text: B, W, S for SPLIT, or
	 * F for flag against flag. Adding the 51st item removes the oldest, so the list stays at 50.
	 */
	private void saveHistoryItem(String winner) {

		HistoryItem item = new HistoryItem(rankWeightBlack, rankWeightWhite, winner.substring(0, 1));

		historyItems.add(item);

		if(historyItems.size() > MAX_HIST_ITEMS) {
			historyItems.remove(0);
		}
	    saveHistoryToSharedPreferrences();
	}

	/**
	 * Skipped with tracking off, so counters saved before disabling stay stored until tracking is
	 * enabled again, which zeroes and saves them.
	 */
	private void saveStats() {

		if(matchTracking == false) return;

		SharedPreferences.Editor prefsEditor = mySharedPreferences.edit();
		Gson                     gson        = new Gson();

		String wWins = gson.toJson(whiteWins);
		prefsEditor.putString("stats - whitewins", wWins);

		String bWins = gson.toJson(blackWins);
		prefsEditor.putString("stats - blackwins", bWins);

		String bSplits = gson.toJson(splits);
		prefsEditor.putString("stats - splits", bSplits);

		prefsEditor.commit();
	}

	/**
	 * Saves both count arrays as JSON int arrays under separate keys. Skipped with tracking off.
	 */
	private void saveCurrentPieces() {
		if(matchTracking == false) return;

		SharedPreferences.Editor   prefsEditor = mySharedPreferences.edit();
		Gson                       gson        = new Gson();
		String json                            = gson.toJson(whitePieces);
		prefsEditor.putString("white pieces", json);
		json = gson.toJson(blackPieces);
		prefsEditor.putString("black pieces", json);
		prefsEditor.commit();
	}

	/**
	 * A missing key gives a null string, which Gson parses to null. That null is replaced by an
	 * empty list so callers can add items without checking.
	 */
	private void loadHistoryItems() {
		Gson gson       = new Gson();
		String json     = mySharedPreferences.getString("history items", null);

		Type type       = new TypeToken<ArrayList<HistoryItem>>(){}.getType();
		historyItems    = gson.fromJson(json, type);

		if(historyItems == null) {
			historyItems = new ArrayList<HistoryItem>();
		}
	}

	/**
	 * Replaces the resource defaults with saved counts only when tracking is on. Each side is
	 * loaded separately and only if its key exists.
	 */
	private void loadCurrentPieces() {
		if(matchTracking == false) return;

		Gson   gson = new Gson();
		String json = mySharedPreferences.getString("white pieces", null);
		if(json != null) {
			whitePieces = gson.fromJson(json, int[].class);
		}
		json = mySharedPreferences.getString("black pieces", null);
		if(json != null) {
			blackPieces = gson.fromJson(json, int[].class);
		}
	}

	/**
	 * Each counter defaults to 0 when its key is missing or parses to null.
	 */
	private void loadStats() {
		if(matchTracking == false) return;

		Gson    gson  = new Gson();
		String  json  = mySharedPreferences.getString("stats - whitewins", null);
		Integer iObj  = json == null ? Integer.valueOf(0) : gson.fromJson(json, Integer.class);
		whiteWins     = iObj == null ? 0 : iObj.intValue();

		json          = mySharedPreferences.getString("stats - blackwins", null);
		Integer jObj  = json == null ? Integer.valueOf(0) : gson.fromJson(json, Integer.class);
		blackWins     = jObj == null ? 0 : jObj.intValue();

		json          = mySharedPreferences.getString("stats - splits", null);
		Integer kObj  = json == null ? Integer.valueOf(0) : gson.fromJson(json, Integer.class);
		splits        = kObj == null ? 0 : kObj.intValue();
	}

	/**
	 * Shows the in-memory counters, so callers must update them first.
	 */
	private void displayStats() {
		textViewWhiteWins.setText("WHITE: " + String.valueOf(whiteWins));
		textViewBlackWins.setText("BLACK: " + String.valueOf(blackWins));
		textViewSplits.setText("Splits: "   + String.valueOf(splits));
	}

	/**
	 * Shows or hides the four stat views and the instructions view together, based only on
	 * matchTracking.
	 */
	private void hideOrShowStats() {
		// hide if turned off
		if(matchTracking == false) {
			textViewStats.setVisibility(View.INVISIBLE);
			textViewWhiteWins.setVisibility(View.INVISIBLE);
			textViewBlackWins.setVisibility(View.INVISIBLE);
			textViewSplits.setVisibility(View.INVISIBLE);
			findViewById(R.id.textViewStatsInstructions).setVisibility(View.INVISIBLE);
		} else {
			textViewStats.setVisibility(View.VISIBLE);
			textViewWhiteWins.setVisibility(View.VISIBLE);
			textViewBlackWins.setVisibility(View.VISIBLE);
			textViewSplits.setVisibility(View.VISIBLE);
			findViewById(R.id.textViewStatsInstructions).setVisibility(View.VISIBLE);
	    }
	}

	Menu menuMain;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		menuMain = menu;
		// Re-reads the tracking flag once the menu exists and refreshes stat visibility. It relies
		// on onCreate having already set up the preferences store.
		loadPreferrences();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
			case R.id.menuHelp:
				 Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
				 startActivity(helpIntent);
	    	     return true;
			// Reset runs initActivity, which clears the current selection; counters and piece
			// counts are not zeroed here.
			case R.id.menuReset:
				Toast.makeText(this, "Rank selection has been reset", Toast.LENGTH_SHORT).show();
				initActivity();
				return true;
		     case R.id.menuItemClearHistory:
		    	 clearHistoryPrompt();
		    	 return true;
            // Acts at once, with no confirmation dialog, unlike clearing history or toggling
            // tracking.
            case R.id.menuItemResetGame:
                resetGamePrompt();
                return true;
		     case R.id.menuItemMatchTracking:
		    	 enableDisableTrackingPrompt();
		    	 return true;
		     case R.id.menuItemHistory:
		    	 historyPrompt();
		    	 return true;

		     default:
		        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initActivity must follow setContentView because it looks up views in that layout.
		initActivity();
	}

	/**
	 * The index comes from setIndexOfSelectedRank, so it is 2 or more.
	 */
	private void saveRankWeight(int index) {
		if(isBlackPlaying()) {
			rankWeightBlack = rankWeights[index];
		} else {
			rankWeightWhite = rankWeights[index];
		}
	}

	private boolean isBlackPlaying() {
		return "Black".equals(getCurrentPlayer());
	}

	/**
	 * Both weights above 0 means both sides have chosen. Otherwise each side still at 0 has its
	 * button re-enabled and clicked in code, which opens that side's dialog; after Black picks
	 * first, White's dialog opens without a tap. With auto adjudication off, reaching readiness
	 * only hides the title.
	 */
	private void checkIfReadyToAdjudicate() {
		boolean isReady = false;
		if(rankWeightBlack > 0 && rankWeightWhite > 0) {
			isReady = true;
		}

		if(isReady) {
			if (!isAutoAdjudicate()) {
				textViewMainTitle.setVisibility(View.INVISIBLE);
			} else {
				// if ready to adjudicate, perform it then reset the activity
				performAdjudication();
			}
		} else {
			if(rankWeightBlack == 0) {
				enableDisableBlackButton(true);
				buttonRankSelectBlack.performClick();
			}
			if(rankWeightWhite == 0) {
				enableDisableWhiteButton(true);
				buttonRankSelectWhite.performClick();
			}
		}
	}

	/**
	 * Drawable ids per rank for each color, indexed like imageButtonResourceIds, with -1 in slots
	 * 0 and 1.
	 */
	private void populateImageResourceIds() {
		imageFileIdsBlack    = new int[17];
		imageFileIdsBlack[0] = -1;
		imageFileIdsBlack[1] = -1;
		imageFileIdsBlack[2] = R.drawable.general_5star_black;
		imageFileIdsBlack[3] = R.drawable.general_4star_black;
		imageFileIdsBlack[4] = R.drawable.general_3star_black;
		imageFileIdsBlack[5] = R.drawable.general_2star_black;
		imageFileIdsBlack[6] = R.drawable.general_1star_black;
		imageFileIdsBlack[7] = R.drawable.colonel_black;
		imageFileIdsBlack[8] = R.drawable.lt_colonel_black;
		imageFileIdsBlack[9] = R.drawable.major_black;
		imageFileIdsBlack[10] = R.drawable.captain_black;
		imageFileIdsBlack[11] = R.drawable.lieutenant_1st_black;
		imageFileIdsBlack[12] = R.drawable.lieutenant_2nd_black;
		imageFileIdsBlack[13] = R.drawable.sergeant_black;
		imageFileIdsBlack[14] = R.drawable.private_black;
		imageFileIdsBlack[15] = R.drawable.spy_black;
		imageFileIdsBlack[16] = R.drawable.flag_black;

		imageFileIdsWhite    = new int[17];
		imageFileIdsWhite[0] = -1;
		imageFileIdsWhite[1] = -1;
		imageFileIdsWhite[2] = R.drawable.general_5star_white;
		imageFileIdsWhite[3] = R.drawable.general_4star_white;
		imageFileIdsWhite[4] = R.drawable.general_3star_white;
		imageFileIdsWhite[5] = R.drawable.general_2star_white;
		imageFileIdsWhite[6] = R.drawable.general_1star_white;
		imageFileIdsWhite[7] = R.drawable.colonel_white;
		imageFileIdsWhite[8] = R.drawable.lt_colonel_white;
		imageFileIdsWhite[9] = R.drawable.major_white;
		imageFileIdsWhite[10] = R.drawable.captain_white;
		imageFileIdsWhite[11] = R.drawable.lieutenant_1st_white;
		imageFileIdsWhite[12] = R.drawable.lieutenant_2nd_white;
		imageFileIdsWhite[13] = R.drawable.sergeant_white;
		imageFileIdsWhite[14] = R.drawable.private_white;
		imageFileIdsWhite[15] = R.drawable.spy_white;
		imageFileIdsWhite[16] = R.drawable.flag_white;
 	}

	/**
	 * Both choices set the flag before resetGameCounters. Enabling therefore saves fresh zeros and
	 * full counts, while disabling skips those saves. The flag is then persisted and the screen
	 * refreshed.
	 */
	private void enableDisableTrackingPrompt() {
		AlertDialog.Builder dlg  = new AlertDialog.Builder(this);
		dlg.setTitle("Statistics and Match Play Tracking");
		dlg.setMessage(getString(R.string.disable_match_play));

		dlg.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				matchTracking = true;
				resetGameCounters();
				savePreferrencesToSharedPreferrences();
				initActivity();
				hideOrShowStats();
				Toast.makeText(getApplicationContext(), "Statistics and Match Play turned on", Toast.LENGTH_SHORT).show();
			}
		});

		dlg.setNegativeButton("Disable", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				matchTracking = false;
				resetGameCounters();
				savePreferrencesToSharedPreferrences();
				initActivity();
				hideOrShowStats();
				Toast.makeText(getApplicationContext(), "Statistics and Match Play turned off", Toast.LENGTH_SHORT).show();
			}
		});

		dlg.create().show();
	}

	/**
	 * Zeroes the counters, reloads full piece counts from resources, saves each only if tracking
	 * is on, and refreshes the counter display.
	 */
	private void resetGameCounters() {
		whiteWins = blackWins = splits = 0;
		saveStats();
		displayStats();
		initPiecesArrays();
		saveCurrentPieces();
	}

    private void resetGamePrompt() {
        resetGameCounters();
		initActivity();
        Toast.makeText(getApplicationContext(),
                "All lives restored. Ready for a new game.", Toast.LENGTH_LONG).show();
    }

    /**
     * On Yes the list is replaced with an empty one and saved, so the history prompt then reports
     * no items.
     */
    private void clearHistoryPrompt() {
		AlertDialog.Builder dlg  = new AlertDialog.Builder(this);
		dlg.setTitle("Clear History");
		dlg.setMessage(getString(R.string.are_you_sure));

		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				historyItems = new ArrayList<HistoryItem>();
				saveHistoryToSharedPreferrences();
				Toast.makeText(getApplicationContext(), "History cleared", Toast.LENGTH_SHORT).show();
			}
		});
		dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dlg.create().show();
	}
   /*
    * The historyPassCode is set from an array of strings, the contents of which
	* are displayed in the prompt to the user.
	* Based on the number of history items in the collection, we pick one of the 5
	* passcodes configured in the array.
	*/
	private void setHistoryPassCode() {
		// For example, 12 items give 12 % 5 = 2, which selects codes[2]. The array needs at least
		// five entries, or this indexing throws.
		int historySize = historyItems.size();
		int mod         = historySize % 5;
		String[] codes   = getResources().getStringArray(R.array.history_passcodes);
		historyPassCode  = codes[mod];
	}

	/**
	 * Shows a toast and stops when there is no history, so no dialog is built.
	 */
	private void historyPrompt() {

		if(historyItems == null || historyItems.isEmpty()) {
			Toast.makeText(this, "No History Items Yet", Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder dlg  = new AlertDialog.Builder(this);
		dlg.setTitle("Show History");

	   /*
		* The user must type the displayed passcode before the history is shown.
		*/
		setHistoryPassCode();
		dlg.setMessage("Type '" + historyPassCode + "' to continue");

		// A new input field is created for each prompt; the Submit handler reads it through the
		// promptInput field.
		promptInput = new EditText(this);
		dlg.setView(promptInput);

		dlg.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
		        // The input is lowercased and trimmed before an exact comparison, so a match
		        // requires the configured passcode to be lowercase with no surrounding spaces.
		        String  response = promptInput.getText().toString();
				if (historyPassCode != null &&
						historyPassCode.equals(response.toLowerCase().trim())) {
                    showHistory();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Incorrect passcode, please try again", Toast.LENGTH_LONG).show();
                }
            }
       });

      dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
       });

       dlg.create().show();
	}

   /*
	* Present the history activity.
	*/
	private void showHistory() {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * One adjudication record, timestamped when constructed. saveHistoryItem passes rank weights
	 * into the two ints whatever the getter names say, and winner is a single letter.
	 */
	public class HistoryItem implements Serializable {
		private  Date    eventDate;
	    private  int     blackPieceId, whitePieceId;
	    private  String  winner;

		public HistoryItem(int black, int white, String win) {
			super();
			this.eventDate    = Calendar.getInstance().getTime();
			this.blackPieceId = black;
			this.whitePieceId = white;
			this.winner       = win;
		}

		public Date getEventDate() {
			return eventDate;
		}

		public int getBlackPieceId() {
			return blackPieceId;
		}

		public int getWhitePieceId() {
			return whitePieceId;
		}

		public String getWinner() {
			return winner;
		}
	}

	private void initSpinners() {
	}
}
