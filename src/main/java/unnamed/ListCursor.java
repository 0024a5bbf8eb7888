package unnamed;

final class ListCursor {
    public int itemIndex;
    public int rowCount;
    public String label;
    public int top;
    public int bottom;
    public int left;
    public int right;

    private ListCursor(EntryList list, byte marker) {
    }

    ListCursor(EntryList list) {
        this(list, (byte)0);
    }
}
