package app.status;

import java.util.Map;

/**
 * 状态提供者接口
 *
 */
public interface AdapterStatusProvider {
    /**
     * 获取适配器状态映射表
     * 
     * @return 状态映射
     */
    Map getAdapterStatusMap();
}
