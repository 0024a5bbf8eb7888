/*
 * Callback interface receiving a result string tagged with an integer type.
 */
package unnamed;

public interface ActionSink {
    void handleResult(int type, String result);
}
