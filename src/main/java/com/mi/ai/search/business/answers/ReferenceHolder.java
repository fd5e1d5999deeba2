/*
 * Holds one AnswersBottomSheet reference and has no behavior of its own.
 */
package com.mi.ai.search.business.answers;

public final class ReferenceHolder {
    public final AnswersBottomSheet presenter;

    public ReferenceHolder(AnswersBottomSheet answersBottomSheet) {
        this.presenter = answersBottomSheet;
    }
}
