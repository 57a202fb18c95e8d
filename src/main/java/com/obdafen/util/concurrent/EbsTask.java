package com.obdafen.util.concurrent;

import java.util.concurrent.Callable;

/**
 * 异步任务执行接口. 
 * 实现该接口，应该异步逻辑功能 ( 实际上是一个 java.util.concurrent.Callable 接口 )
 * 
 */
public interface EbsTask<V> extends Callable {
	
}
