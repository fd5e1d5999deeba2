/*
 * Shared predicate returning Boolean true only for LocalRagResult instances; null gives false.
 */
package ui.results;

import nlp.guide.LocalRagResult;

import kotlin.jvm.functions.Function1;

public final class ResultItemFilter implements Function1 {

    public static final ResultItemFilter instance = new ResultItemFilter();

    @Override
    public final Object invoke(Object obj) {
        return obj instanceof LocalRagResult;
    }
}
