// Stand-in for miuix's action bar support class (the miuix UI library, which no registry serves);
// the app only loads it ahead of first use.
package app.hermes;

public class ActionBarSupport {
}
