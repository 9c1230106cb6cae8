/*
 * Contract for objects that can be explicitly released through one method.
 */
package norverix.interfaces.c_sharp;

public interface ICSDisposable {

	public void _myDispose();

}
