package tc

/**
 * The per-component hook of an app's component import: (flattened component, the shortcut
 * entities and the search aliases built so far).
 */
typealias q_2 = (String, ArrayList<*>, List<*>) -> Unit
