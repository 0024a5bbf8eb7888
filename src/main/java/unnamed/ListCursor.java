package unnamed;

final class ListCursor {
    public int itemIndex;
    public int rowCount;
    public String label;
    public int top;
    public int bottom;
    public int left;
    public int right;

    private ListCursor(RichText list, byte marker) {
    }

    ListCursor(RichText list) {
        this(list, (byte)0);
    }
}
