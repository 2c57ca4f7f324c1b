package com.quatevia.listener;

/**
 * 全屏监听类
 */
public interface VideoScreenChangeListener {
    /**
     * 修改为全屏状态
     */
    void changeFullScreen();

    /**
     * 修改为正常模式
     */
    void changeSmallScreen();
}
