package com.huawei.dmpbase;

/**
 * 播放器进程的日志: 与DmpLog相同的实现 (静态方法继承, 不增加调用层次)
 **/
public class PlayerLog extends DmpLog {
}
