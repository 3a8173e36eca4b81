/*
 * Checks that CommonThread runs its action when notified, stores the result and time, notifies the
 * result monitor, runs a failing action once and stops on request.
 */
package Common;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonThreadTest {

	@Test
	public void NotifyRunsTheActionAndNotifiesTheResultMonitor() throws InterruptedException {
		Object resultMonitor = new Object();
		CommonThread thread = new CommonThread(new Object(), resultMonitor);
		thread.SetAction(new IMethodInvoker() {
			public Object Run(Object... params) {
				return (Integer) params[0] + (Integer) params[1];
			}
		});
		thread.start();
		assertTrue(thread.isDaemon());

		// Holding the result monitor before Notify means the thread's notification cannot come
		// before the wait starts; the 10 s bound keeps the test from hanging.
		synchronized (resultMonitor) {
			thread.Notify(2, 3);
			resultMonitor.wait(10000);
		}
		assertEquals(5, thread.Result());
		assertTrue(thread.Time() > 0);
		assertFalse(thread.IsActionAllowed());

		thread.Stop();
		// Wakes the thread so it sees the stop and ends.
		thread.Notify();
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	@Test(timeout = 20000)
	public void AFailedActionRunsOnceAndNotifiesTheResultMonitor() throws InterruptedException {
		Object resultMonitor = new Object();
		final int[] runs = new int[1];
		CommonThread thread = new CommonThread(new Object(), resultMonitor);
		thread.SetAction(new IMethodInvoker() {
			public Object Run(Object... params) {
				runs[0]++;
				throw new IllegalStateException("failed action");
			}
		});
		thread.start();

		synchronized (resultMonitor) {
			thread.Notify();
			resultMonitor.wait(10000);
		}
		// Read before the sleep, so the check covers the state right after the failed run.
		boolean actionAllowed = thread.IsActionAllowed();
		Helper.ThreadSleep(100);
		thread.Stop();
		assertFalse(actionAllowed);
		assertNull(thread.Result());
		// The action ran only once even after 100 ms, so a failure does not make the thread retry.
		assertEquals(1, runs[0]);
	}
}
