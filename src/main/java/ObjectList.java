/**
 * Queue-like wrapper over GrowableArray: add appends, and removeFirst takes the oldest element,
 * shifts the rest down and returns null when empty.
 */
public final class ObjectList {
    private GrowableArray items;

    public ObjectList() {
        items = new GrowableArray();
    }

    public ObjectList(int initialCapacity, int growth) {
        // The backing array starts at 5 with growth 0, so each add past capacity grows it by one
        // slot.
        items = new GrowableArray(5, 0);
    }

    public final void add(Object obj) {
        items.add(obj);
    }

    public final Object removeFirst() {
        if (items == null) return null;
        return items.size() > 0 ? items.removeAt(0) : null;
    }

    public final void clear() {
        items.clear();
    }

    public final int size() {
        return items.size();
    }

    public final Object get(int index) {
        return items.get(index);
    }
}
