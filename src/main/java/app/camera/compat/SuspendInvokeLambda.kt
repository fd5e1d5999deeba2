/*
 * Suspending wrapper that forwards text and list to the recaller's lambda.
 */
package app.camera.compat

import V7.VocabularyToggleRecaller

suspend fun SuspendInvokeLambda(recaller: VocabularyToggleRecaller, text: String, list: List<*>): Any? = recaller.lambda(text, list)
