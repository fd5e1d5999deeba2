// Stand-in for miuix's Folme animation library (not served by any registry): the config of one
// property.
package miuix.animation.base;

public class AnimSpecialConfig extends AnimConfig {
}
