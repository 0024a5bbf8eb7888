/*
 * A TextItem with style byte 1 and value 3 whose item height and row height are both the given
 * height.
 */
package unnamed;

public final class PageNavItem extends TextItem {

	public PageNavItem(String label, int height, int index,
                       IndexListener indexListener, ScrollContainer scrollContainer, byte pageType, int flags) {
		super(label, index, indexListener, scrollContainer, (byte) 1, 3);
		this.height = height;
		this.rowHeight = height;
	} 
}
