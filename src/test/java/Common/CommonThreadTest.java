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

		synchronized (resultMonitor) {
			thread.Notify(2, 3);
			resultMonitor.wait(10000);
		}
		assertEquals(5, thread.Result());
		assertTrue(thread.Time() > 0);
		assertFalse(thread.IsActionAllowed());

		thread.Stop();
		thread.Notify();
		thread.join(10000);
		assertFalse(thread.isAlive());
	}
}
