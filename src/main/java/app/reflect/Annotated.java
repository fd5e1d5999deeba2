/*
 * Exposes the list of annotations attached to a reflected element.
 */
package app.reflect;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
