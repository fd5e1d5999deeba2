/*
 * Gives AdEventCallback a type in this package; declares no members.
 */
package app.ads;

import adcore.AdEventCallback;

public interface AdRequestHolder extends AdEventCallback {
}
