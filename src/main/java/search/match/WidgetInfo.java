/*
 * MatchItem for a widget: widgetId serves as both the group key and the unique key, and word is
 * the title to match. All fields start null, so getMatchScore throws NullPointerException until
 * score is given a value.
 */
package search.match;

import matching.MatchItem;
import matching.MatchType;

public final class WidgetInfo implements MatchItem {
    public String word;
    public String widgetId;
    public Double score;

    @Override
    public final String getMatchTitle() {
        return this.word;
    }
    @Override
    public final String getGroupByString() {
        return this.widgetId;
    }
    @Override
    public final void setMatchType(MatchType type) {}
    @Override
    public final String getUniqueString() {
        return this.widgetId;
    }
    @Override
    public final double getMatchScore() {
        return this.score.doubleValue();
    }
    @Override
    public final void setMatchScore(double score) {
        this.score = Double.valueOf(score);
    }
    @Override
    public final String toString() {
        // Produces, for example, WidgetInfo{word='clock', widgetId='w1', score=0.5}; null fields
        // print as null.
        StringBuilder sb = new StringBuilder("WidgetInfo{word='");
        sb.append(this.word);
        sb.append("', widgetId='");
        sb.append(this.widgetId);
        sb.append("', score=");
        sb.append(this.score);
        sb.append('}');
        return sb.toString();
    }
}
