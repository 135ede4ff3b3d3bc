package com.elrevik.android.andy.diy.plugin;

import android.app.Application;

import java.util.Map;

/**
 * 插件
 */
public interface DpPlugin<T> {
    // 插件名称
    String getPluginName();
    // 插件目标对象
    T getTarget();
    // 配置信息
    void setConfigs(Map<String, String> configs);
    // 初始化插件
    void init(T target);
    // 应用初始化
    void onAppInit(Application context);
}
