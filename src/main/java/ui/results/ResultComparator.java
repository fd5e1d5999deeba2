/*
 * Compares two LocalRagResult items by score, passing the second item's score first so the order
 * of BestMatchClickHandler.compare is reversed.
 */
package ui.results;

import coroutine.BestMatchClickHandler;

import nlp.guide.LocalRagResult;

import java.util.Comparator;

public final class ResultComparator implements Comparator {

    // Orders results by descending score
    @Override
    public final int compare(Object obj, Object obj2) {
        return BestMatchClickHandler.compare(((LocalRagResult) obj2).score, ((LocalRagResult) obj).score);
    }
}
