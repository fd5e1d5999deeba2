/*
 * Ordinals follow declaration order: NOT_READY is 0, COMPLETE is 1.
 */
package app.status;

/**
 * 适配器的初始化状态
 */
public enum InitializationState {
    NOT_READY,
    COMPLETE
}
