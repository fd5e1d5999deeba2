/*
 * Static lookup table that turns a SettingType position into a case number for switch statements.
 * Positions 0 through 8 receive labels 1 through 9. Any slot left unfilled keeps 0, which matches
 * no case. The table is sized to the number of SettingType constants and is filled once, when the
 * class loads.
 */
package app.search7;

import enums.EnumCompanion;

public abstract class EnumSwitchMap {
    /**
     * The index is the constant's position and the value is its case label; for example, position
     * 3 maps to 4.
     */
    public static final int[] $SwitchMap$toggles$SettingType = new int[SettingType.values().length];

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves that
        // slot at 0 while the others are still filled.
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[3] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[4] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[5] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[6] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[7] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            EnumCompanion companion = SettingType.Companion;
            $SwitchMap$toggles$SettingType[8] = 9;
        } catch (NoSuchFieldError unused9) {
        }
    }
}
