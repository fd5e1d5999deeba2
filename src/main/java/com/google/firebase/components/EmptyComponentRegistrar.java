/*
 * Implements the registrar interface and adds no members of its own.
 */
package com.google.firebase.components;

public final class EmptyComponentRegistrar implements registrar.ComponentRegistrar {
}
