package tc

/**
 * The per-component hook of an app's component import: (flattened component, the shortcut
 * entities and the search aliases built so far).
 */
typealias ComponentImportCallback = (String, ArrayList<*>, List<*>) -> Unit
