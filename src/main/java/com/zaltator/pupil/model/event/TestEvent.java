package com.zaltator.pupil.model.event;

/**
 * 测试用的 Event: 注册到 EventBus 的类至少要有一个 onEvent 方法, 基类用它来接收.
 */
public class TestEvent {
    private final String keyStr;

    public TestEvent(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getKeyStr() {
        return keyStr;
    }
}
