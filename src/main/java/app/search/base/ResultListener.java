/*
 * Single-method callback that receives a MultiImageHolder.
 */
package app.search.base;

import app.finder.json.MultiImageHolder;

public interface ResultListener {

    void onResult(MultiImageHolder target);
}
