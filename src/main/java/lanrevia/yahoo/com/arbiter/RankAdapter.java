/*
 * Adapts a list of RankItem objects to a list or spinner widget, showing each rank as an image
 * with its name. getView and getDropDownView both delegate to initView, so the collapsed selection
 * and the dropdown rows use the same rank_select_white layout and binding.
 */
package lanrevia.yahoo.com.arbiter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RankAdapter extends ArrayAdapter<RankItem> {

    public RankAdapter (Context context, ArrayList<RankItem> arrRankItem) {
        // Resource id 0 is passed because initView inflates its own layout rather than using
        // ArrayAdapter's default text view.
        super (context, 0, arrRankItem);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView (position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView (position, convertView, parent);
    }

    private View initView (int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a recycled view is rebound below.
        // attachToRoot is false so the parent attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.rank_select_white, parent, false);
        }
        ImageView imageViewRank = (ImageView) convertView.findViewById(R.id.imageViewRank);
        TextView textViewRankName = (TextView) convertView.findViewById(R.id.textViewRankName);
        RankItem rankItem = getItem(position);

        // A null item leaves the view's current image and text unchanged.
        if (rankItem != null) {
            imageViewRank.setImageResource(rankItem.getRankImage());
            textViewRankName.setText(rankItem.getRankName());
        }

        return convertView;
    }
}
