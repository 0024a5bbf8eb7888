/*
 * Callback that receives a new integer index.
 */
package unnamed;

public interface IndexListener2 {
	public void onIndexChanged(int i);
}
