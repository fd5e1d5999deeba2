/*
 * Wraps a UI state as an immutable int code, with five shared constants that the state handlers in
 * this package compare by reference; equals is not overridden, so a fresh new BranchState(8) is
 * not == GUIDE_STATE. toString maps the code to its constant's label.
 */
package app.dispatch4;

import app.dispatch2.StringFormatter;

public final class BranchState {
    public static final BranchState NONE_STATE = new BranchState(2);
    public static final BranchState GUIDE_STATE = new BranchState(8);

    public static final BranchState NORMAL_STATE = new BranchState(16);
    public static final BranchState EMPTY_STATE = new BranchState(32);
    public static final BranchState LOADING_STATE = new BranchState(4);

    public final int state;

    public BranchState(int state) {
        this.state = state;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BranchState{stateName =");
        int value = this.state;
        // Default label: code 2 and any unknown code, such as 64, both end up printed as
        // NONE_STATE.
        String stateName = "NONE_STATE";
        if (value != 2) {
            if (value == 4) {
                stateName = "LOADING_STATE";
            } else if (value == 8) {
                stateName = "GUIDE_STATE";
            } else if (value == 16) {
                stateName = "NORMAL_STATE";
            } else if (value == 32) {
                stateName = "EMPTY_STATE";
            }
        }
        return StringFormatter.appendAndBuild(sb, stateName, '}');
    }
}
