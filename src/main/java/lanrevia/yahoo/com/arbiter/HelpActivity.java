/*
 * Screen that only inflates the activity_help layout, so whatever it shows comes from that
 * resource.
 */
package lanrevia.yahoo.com.arbiter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
    }
}
