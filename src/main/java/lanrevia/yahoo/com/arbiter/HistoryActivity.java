/*
 * Shows the saved game history as a table, newest entry first. onCreate loads the rank name and
 * rank weight arrays from resources before calling loadHistory, because deriveRank needs both to
 * turn each row's stored black and white piece ids into rank names. loadHistory reads a JSON list
 * of MainActivity.HistoryItem from shared preferences with Gson and adds one TableRow per item to
 * tableLayout1, bolding the winner's side.
 */
package lanrevia.yahoo.com.arbiter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryActivity extends Activity {
    private ArrayList<MainActivity.HistoryItem> historyItems;
    /**
     * Parallel to rankIds: the name at index i belongs to the weight at index i, which deriveRank
     * relies on.
     */
    String[] rankNames;
    int[] rankIds;
    TextView textViewDate, textViewBlack, textViewWhite, textViewWinner;
    TableLayout tableLayout1;
    TableRow tableRowHist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        rankNames = getResources().getStringArray(R.array.ranks);
        rankIds = getResources().getIntArray(R.array.ranks_weight);

        loadHistory();
    }


    private void loadHistory() {

        int ctr;
        boolean toggleRowBorder = true;

        SharedPreferences sharedPreferences = getSharedPreferences("mySharedPreferrencs", MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields null, and Gson returns null for null input, so the fallback below
        // turns a first run into an empty table.
        String json = sharedPreferences.getString("history items", null);
        Type type = new TypeToken<ArrayList<MainActivity.HistoryItem>>() {
        }.getType();
        ArrayList<MainActivity.HistoryItem> savedHistoryItems = gson.fromJson(json, type);
        if (savedHistoryItems == null) {
            savedHistoryItems = new ArrayList<>();
        }

        tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);

        // All four columns stretch to share any spare width.
        tableLayout1.setColumnStretchable(0, true);
        tableLayout1.setColumnStretchable(1, true);
        tableLayout1.setColumnStretchable(2, true);
        tableLayout1.setColumnStretchable(3, true);
        // These two params objects are reused by every row's views, so each iteration's width
        // assignment applies to all views that hold them.
        TableRow.LayoutParams paramsDated = new TableRow.LayoutParams();
        TableRow.LayoutParams paramsColumn = new TableRow.LayoutParams();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // newest entries first
        for (ctr = savedHistoryItems.size() - 1; ctr >= 0; ctr--) {
            tableRowHist = new TableRow(this);

            // border on every other row
            if (toggleRowBorder) {
                tableRowHist.setBackgroundResource(R.drawable.row_border);
            }
            // Flips after each row: with three items, the rows for indices 2 and 0 get the border
            // and index 1 does not.
            toggleRowBorder = !toggleRowBorder;

            textViewDate = new TextView(this);
            textViewBlack = new TextView(this);
            textViewWhite = new TextView(this);
            textViewWinner = new TextView(this);

            int black_piece_id = savedHistoryItems.get(ctr).getBlackPieceId();
            int white_piece_id = savedHistoryItems.get(ctr).getWhitePieceId();
            String strDate = df.format(savedHistoryItems.get(ctr).getEventDate());
            String winner = savedHistoryItems.get(ctr).getWinner();

            paramsColumn.width = getResources().getDimensionPixelSize(R.dimen.text_view_width);
            textViewBlack.setLayoutParams(paramsColumn);
            textViewWhite.setLayoutParams(paramsColumn);

            paramsDated.width = getResources().getDimensionPixelSize(R.dimen.text_view_width_small);
            paramsDated.gravity = Gravity.LEFT;
            textViewDate.setLayoutParams(paramsDated);

            textViewDate.setText(strDate);
            textViewBlack.setText(deriveRank(black_piece_id));
            textViewWhite.setText(deriveRank(white_piece_id));

            textViewDate.setTextSize(12f);
            textViewBlack.setTextSize(16f);
            // The stored winner code picks which side's rank is bold; any other value, including
            // null, leaves both columns in normal weight.
            if ("B".equals(winner)) textViewBlack.setTypeface(null, Typeface.BOLD);
            textViewWhite.setTextSize(16f);
            if ("W".equals(winner)) textViewWhite.setTypeface(null, Typeface.BOLD);

            tableRowHist.addView(textViewDate);
            tableRowHist.addView(textViewBlack);
            tableRowHist.addView(textViewWhite);
            tableLayout1.addView(tableRowHist);
        }
    }

    /**
     * Linear search starting at index 2, so weights at indices 0 and 1 are never matched; the loop
     * stops at the first hit, so a duplicated weight resolves to its lowest index, and null is
     * returned when no weight equals pieceId.
     */
    private String deriveRank(int pieceId) {
        String retVal = null;
        int ctr = 2;
        for (ctr = 2; ctr < rankIds.length; ctr++) {
            if (rankIds[ctr] == pieceId) {
                retVal = rankNames[ctr];
                break;
            }
        }
        return retVal;
    }
}
