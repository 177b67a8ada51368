/*
 * Immutable pair of a rank's display name and drawable resource id, which RankAdapter binds into
 * each row.
 */
package lanrevia.yahoo.com.arbiter;

public class RankItem {
    private String mRankName;
    private int mRankImage;

    public RankItem (String rankName, int rankImage) {
        mRankName = rankName;
        mRankImage = rankImage;
    }

    public String getRankName() {
        return mRankName;
    }

    public int getRankImage() {
        return mRankImage;
    }
}
