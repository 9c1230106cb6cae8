/*
 * Callback contract with one method that receives an untyped argument object.
 */
package norverix.interfaces;

public interface IKSGRunnable {
	public void run(Object objDisp);
}
