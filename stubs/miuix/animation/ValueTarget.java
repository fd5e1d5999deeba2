// Stand-in for miuix's Folme animation library (not served by any registry): an object whose
// named values Folme animates through its setters.
package miuix.animation;

public class ValueTarget {
}
