/*
 * Callback interface reporting a chosen OptionItem, an error, or a cancellation.
 */
package unnamed;

public interface ResultCallback {
    
	void onResult(OptionItem option);
    
	void onError();
    
	void onCancel();
    
}
