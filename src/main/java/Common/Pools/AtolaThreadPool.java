/*
 * Lazily created singleton that wraps one fixed pool of four worker threads, so every caller
 * shares those threads. Tasks beyond four wait in the executor's queue.
 */
package Common.Pools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AtolaThreadPool {
	private static AtolaThreadPool __Instance;

	private final ExecutorService __ThreadPool = Executors.newFixedThreadPool(4); //a pool of 4 threads

	private AtolaThreadPool() {

	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances, and with them two
	 * pools.
	 */
	public synchronized static AtolaThreadPool Instance() {
		if (__Instance == null) {
			__Instance = new AtolaThreadPool();
		}
		return __Instance;
	}

	public void Run(final Runnable runnable) {
		if (runnable == null) {
			throw new IllegalArgumentException("runnable");
		}
		__ThreadPool.execute(runnable);
	}

	/**
	 * Unlike Run, this returns a Future whose get yields null once the task ends, so callers can
	 * wait or cancel.
	 */
	public Future RunWithReturn(final Runnable runnable) {
		if (runnable == null) {
			throw new IllegalArgumentException("runnable");
		}
		return __ThreadPool.submit(runnable);
	}
}
