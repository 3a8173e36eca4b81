/*
 * Single-method callback interface that takes any number of Object arguments and returns an
 * Object.
 */
package Common;

public interface IMethodInvoker {
	Object Run(Object... params);
}
