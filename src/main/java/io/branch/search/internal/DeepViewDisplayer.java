/*
 * Shows a BranchDeepViewFragment over the Activity behind a Context. defaultDisplayer unwraps
 * ContextWrapper layers to find that Activity, then adds the fragment through the support fragment
 * manager for a FragmentActivity and the framework one otherwise. For a destroyed Activity it
 * dismisses the fragment instead of adding it.
 */
package io.branch.search.internal;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public interface DeepViewDisplayer {
    boolean show(Context context, BranchDeepViewFragment branchDeepViewFragment);

    public static final DeepViewDisplayer defaultDisplayer = new DeepViewDisplayer() {
        // Recurses through base contexts until it reaches an Activity. It stops with null when a
        // base is null or is the wrapper itself, which prevents an endless loop.
        public final Activity findActivity(Context context) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext == null || baseContext == context) {
                    return null;
                }
                return findActivity(baseContext);
            }
            return null;
        }

        @Override
        public boolean show(Context context, BranchDeepViewFragment branchDeepViewFragment) {
            Activity findActivity = findActivity(context);
            if (findActivity == null) {
                return false;
            }
            if (findActivity instanceof FragmentActivity) {
                FragmentManager supportFragmentManager = ((FragmentActivity) findActivity).getSupportFragmentManager();
                if (!findActivity.isDestroyed()) {
                    // Added and run at once, even after state is saved.
                    supportFragmentManager.beginTransaction()
                            .add(branchDeepViewFragment.getInstance(), "BranchDeepViewFragment")
                            .commitNowAllowingStateLoss();
                } else {
                    branchDeepViewFragment.getInstance().dismissAllowingStateLoss();
                }
            } else {
                // The framework path commits while allowing state loss and then runs
                // executePendingTransactions, so the fragment is added immediately, as commitNow
                // does on the support path.
                android.app.FragmentManager fragmentManager = findActivity.getFragmentManager();
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                if (!findActivity.isDestroyed()) {
                    beginTransaction.add(branchDeepViewFragment.getLegacyInstance(), "BranchDeepViewFragment");
                    beginTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                } else {
                    branchDeepViewFragment.getLegacyInstance().dismissAllowingStateLoss();
                }
            }
            return true;
        }
    };
}
