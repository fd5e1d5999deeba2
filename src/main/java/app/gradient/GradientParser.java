/*
 * Contract for building a GradientKeyframe from one JSON object and a flag supplier.
 */
package app.gradient;

import app.flags.FlagValueSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public interface GradientParser {
    GradientKeyframe parse(FlagValueSupplier flagValueSupplier, JSONObject json) throws JSONException;
}
