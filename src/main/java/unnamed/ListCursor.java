/*
 * Holds public position and text fields for callers to fill in; both constructors leave every
 * field at its default value.
 */
package unnamed;

final class ListCursor {
    public int type;
    public int endOffset;
    public String text;
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    private ListCursor(RichText list, byte marker) {
    }

    ListCursor(RichText list) {
        this(list, (byte)0);
    }
}
