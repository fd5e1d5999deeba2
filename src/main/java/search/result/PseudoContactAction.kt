/*
 * Pairs an entity's actions with an image and an action name.
 */
package search.result

data class PseudoContactAction(val actions: PseudoEntityActions, val image: ContactConstants, val actionName: String)
