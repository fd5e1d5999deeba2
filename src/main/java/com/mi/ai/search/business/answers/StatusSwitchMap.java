/*
 * Builds tables from enum ordinals to small case numbers in a static initializer. Each entry is
 * guarded, so a missing enum constant leaves its slot at zero instead of failing class loading.
 * One array is sized from AnswerStatus and one from SourceStatus; the SourceStatus table is the
 * one stored in the public field.
 */
package com.mi.ai.search.business.answers;

import com.mi.ai.search.business.answers.bean.SourceStatus;

import model.AnswerStatus;

public abstract class StatusSwitchMap {
    public static final int[] $SwitchMap$state$AnswerState;

    static {
        int[] stateOrdinals = new int[AnswerStatus.values().length];
        try {
            stateOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AnswerStatus waiting = AnswerStatus.WAITING;
            stateOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AnswerStatus waiting = AnswerStatus.WAITING;
            stateOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            AnswerStatus waiting = AnswerStatus.WAITING;
            stateOrdinals[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            AnswerStatus waiting = AnswerStatus.WAITING;
            // The last two AnswerStatus slots are filled out of order: index 5 maps to 5 and index
            // 4 to 6.
            stateOrdinals[5] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            AnswerStatus waiting = AnswerStatus.WAITING;
            stateOrdinals[4] = 6;
        } catch (NoSuchFieldError e) {
        }
        int[] statusOrdinals = new int[SourceStatus.values().length];
        try {
            // Start, Finish and Error map to 1, 2 and 3 by their ordinals; any other SourceStatus
            // constant maps to 0.
            statusOrdinals[SourceStatus.Start.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[SourceStatus.Finish.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[SourceStatus.Error.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$state$AnswerState = statusOrdinals;
    }
}
