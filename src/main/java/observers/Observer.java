package observers;

import app.finder.json.MultiImageHolder;

/** Receives the result of a finder search, or its error, as one MultiImageHolder. */
public interface Observer {
    void onResult(MultiImageHolder result);
}
