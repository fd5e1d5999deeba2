// Stand-in for one of miuix's action bar helper classes (the miuix UI library, which no registry
// serves); the app only loads it ahead of first use.
package miuix.appcompat.internal.app.widget;

public class C_2 {
}
