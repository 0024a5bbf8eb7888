/*
 * Lets a PostItem report its focused part number when it is activated.
 */
package unnamed;

public interface IndexCallback {
  void onHeaderSelected(int index);
}
