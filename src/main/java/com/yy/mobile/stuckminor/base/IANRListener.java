package com.yy.mobile.stuckminor.base;

public interface IANRListener {
    /**
     * @param stack 卡住的线程的堆栈(前面带可用内存)
     */
    void anrStack(String stack);
}
