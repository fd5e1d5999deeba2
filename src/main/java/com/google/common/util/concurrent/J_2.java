/*
 * A final subclass of i_2 that declares nothing of its own.
 */
package com.google.common.util.concurrent;

public final class J_2 extends i_2 {
}
