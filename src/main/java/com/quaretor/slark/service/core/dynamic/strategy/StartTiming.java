/*
 * Enumerates when a dynamic resource takes effect, each constant carrying a fixed integer code
 * exposed through getValue.
 */
package com.quaretor.slark.service.core.dynamic.strategy;

//启动生效时机
public enum StartTiming
{
    WHEN_UNKNOW(0),//未知
    WHEN_START(1),//冷启动生效
    WHEN_BACKGROUND(2),//回到前台生效
    WHEN_USER(3);//手动调用

    private  int value;


    private StartTiming(int val){
        this.value=val;
    }

    public int getValue(){
        return value;
    }
}
