/*
 * Callback that receives an int key and a string tag on confirmation.
 */
package unnamed;

public interface ConfirmListener {
    public void onConfirm(int key, String tag);
}
