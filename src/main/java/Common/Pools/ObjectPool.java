/*
 * Keeps released objects on a stack and hands them back last-in first-out. It asks the factory for
 * a new object only when the stack is empty, and one lock guards both paths.
 */
package Common.Pools;

import Common.IObjectFactory;

import com.google.common.base.Preconditions;

import java.util.Stack;

public class ObjectPool<T> {
	private final Stack<T> __Pool = new Stack<T>();
	private final IObjectFactory<T> __Factory;
	private final Object __Locker = new Object();

	public ObjectPool(final IObjectFactory<T> factory) {
		__Factory = Preconditions.checkNotNull(factory);
	}

	public T Allocate() {
		synchronized (__Locker) {
			if (__Pool.empty()) {
				// The factory runs while the lock is held, so slow creation blocks Free and other
				// Allocate calls.
				return __Factory.Create();
			}
			else {
				return __Pool.pop();
			}
		}
	}

	public void Free(final T object) {
		Preconditions.checkNotNull(object);
		synchronized (__Locker) {
			__Pool.push(object);
		}
	}
}
