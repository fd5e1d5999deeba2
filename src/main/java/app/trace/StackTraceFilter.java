package app.trace;

/**
 * 堆栈跟踪过滤器
 *
 */
public interface StackTraceFilter {
    /**
     * 过滤堆栈信息
     *
     * @param elements 堆栈元素
     * @return 过滤后的堆栈
     */
    StackTraceElement[] filter(StackTraceElement[] elements);
}
