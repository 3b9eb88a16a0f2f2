package com.pelberix.wifi.util;

/**
 * 常量接口。故意保持为空：实现它的类直接使用 START_STICKY、POWER_SERVICE 等名字，这里的字段会与之冲突。
 */
public interface IConstant {
}
