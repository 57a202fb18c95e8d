package com.obdafen.util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor services for EbsTask work; their threads are daemons so they never hold the
 * container open.
 */
public class EbsExecutorServiceFactory {
	public static ExecutorService newCachedThreadPool() {
		return Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				// Every thread gets the same name, EbsTask.
				Thread t = new Thread(r, "EbsTask");
				// Daemon threads never keep the JVM alive, so work still queued at exit is
				// abandoned.
				t.setDaemon(true);
				return t;
			}
		});
	}
}
