/*
 * Callback contract that delivers a text result tagged with an integer request id.
 */
package unnamed;

public interface CommandListener2 {
   void onDialogResult(String text, int requestId);
}
