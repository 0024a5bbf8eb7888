/*
 * A last-in-first-out stack over a Vector: push, pop and clear lock the vector, and pop returns
 * null instead of failing when empty.
 */
package unnamed;

import java.util.Vector;

public final class ObjectStack {
	private Vector items = new Vector();
	
	public final void push(Object item) {
		synchronized (items) {
			items.addElement(item);
		}
	}
	
	public final Object pop() {
		synchronized (items) {
			if (items.size() <= 0) {
				return null;
			}
			
			// The top of the stack is the last vector element.
			Object result = items.elementAt(items.size() - 1);
			items.removeElementAt(items.size() - 1);
			return result;
		}
	}
	
	public final boolean isEmpty() {
		return items.size() <= 0;
	}
	
	public final void clear() {
		synchronized (items) {
			items.removeAllElements();
		}
	}
}
