/*
 * Daemon worker that runs a stored action each time it is released. A caller sets the action with
 * SetAction, starts the thread, then calls Notify with parameters. The thread wakes on the action
 * monitor, runs the action and records its result and elapsed nanoseconds. It then clears the
 * allowed flag and notifies the result monitor, so callers can wait there or poll IsActionAllowed
 * before reading Result and Time.
 */
package Common;

public class CommonThread extends Thread {	
	
	private final Object __ActionMonitor;
	private final Object __ResultMonitor;
	private volatile boolean __IsActionAllowed;	
	private boolean __Stopped;
	private IMethodInvoker __Action;			
	private Object[] __ActionParams;
	private long __Time;
	private Object __Result;
	
	
	public CommonThread(Object actionMonitor, Object resultMonitor) {
		super();		
		
		if (resultMonitor == null) {
			throw new IllegalArgumentException("resultMonitor");
		}
		
		if (actionMonitor == null) {
			throw new IllegalArgumentException("actionMonitor");
		}
		
		__ActionMonitor = actionMonitor;
		__ResultMonitor = resultMonitor;		
	}
	
		
	/**
	 * Loops on the flag rather than trusting one wakeup; the 5-second timeout rechecks it even
	 * when a notify came before the wait began.
	 */
	private void WaitActionMonitor() throws InterruptedException {
		synchronized (__ActionMonitor) {
			while (!__IsActionAllowed) {
				__ActionMonitor.wait(5000);
			}									
		}
	}			
	
	public void SetAction(IMethodInvoker action, Object ... params) {				
		__Action = action;
		__ActionParams = params;						
	}
	
	@Override
	public synchronized void start() {
		setDaemon(true);
		super.start();
	}
	
	public void Notify(Object ... params) {		
		__ActionParams = params;
		synchronized (__ActionMonitor) {
			__IsActionAllowed = true;
			__ActionMonitor.notify();
		}
	}
	
	@Override
	public void run() {
		while (!__Stopped) {
			try {				
				WaitActionMonitor();
			} catch (InterruptedException ex) {				
				return;
			}
					
			if (__Stopped) {
				break;
			}
						
			// With no action set, the flag stays true, so the loop returns here without waiting
			// until an action is set.
			if (__Action == null) {
				continue;
			}	
			
			try {
				long startTime = System.nanoTime();
				__Result = __Action.Run(__ActionParams);
				__Time = System.nanoTime() - startTime;
			} catch (Exception e) {
				__Result = null;
				AtolaLogger.Write(e);
			} finally {
				// Clearing the flag in finally ends the round even when the action threw, leaving
				// a null result.
				synchronized (__ResultMonitor) {
					__IsActionAllowed = false;					
					__ResultMonitor.notify();
				}
			}
		}		
	}
	
	/**
	 * No notify is sent; the waiting thread sees the flag within 5 seconds through the wait
	 * timeout, then exits on the stop check.
	 */
	public void Stop() {
		__Stopped = true;
		__IsActionAllowed = true;		
	}
	
	public boolean IsActionAllowed() {
		return __IsActionAllowed;
	}

	public Object Result() {
		return __Result;
	}

	public long Time() {
		return __Time;
	}

	public boolean Stopped() {
		return __Stopped;
	}
	
	public void SetThreadName(String threadName) {
		if (threadName == null) {
			throw new IllegalArgumentException("threadName");
		}
	
		this.setName("Common - " + threadName);
	}
}
