/*
 * Lookup table indexed by NoteType position: slot 3 maps to case 1, slot 2 to case 2, and every
 * other slot stays 0.
 */
package app.finder2;

import app.notes.NoteType;

public abstract class NoteTypeSwitchMap {

    public static final int[] $SwitchMap$app$notes$NoteType;

    static {
        int[] iArr = new int[NoteType.values().length];
        try {
            NoteType note = NoteType.NOTE;
            iArr[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            NoteType note = NoteType.NOTE;
            iArr[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$notes$NoteType = iArr;
    }
}
