/*
 * Callback that receives the RadioChoiceItem when a result is reported.
 */
package unnamed;

public interface ResultListener {
	void onResult(RadioChoiceItem item);
}
