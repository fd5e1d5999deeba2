package app.status;

/**
 * 服务状态
 */
public interface ServiceStatus {
    // 获取延迟
    int getLatency();

    // 获取状态描述
    String getDescription();

    // 获取初始化状态
    InitializationState getInitializationState();
}
