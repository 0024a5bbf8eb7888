/*
 * Callback that receives a URL string when a link fires.
 */
package unnamed;

public interface LinkListener {
	public void onLink(String url);
}
