package com.huawei.dmpbase;

/**
 * synchronized块使用的锁对象
 **/
public final class DmpLock {
}
