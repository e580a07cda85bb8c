/**
 * Object list backed by an array that grows by a fixed step when full. Removals shift later
 * elements down and null the freed slot, so slots at or beyond size() stay null.
 */
public final class GrowableArray
{
    private Object[] elements;
    private int growth;
    private int count;

    public GrowableArray()
    {
        this(16, 8);
    }

    public GrowableArray(int initialCapacity, int growth)
    {
        elements = new Object[initialCapacity];
        this.growth = growth;
    }

    public final int size()
    {
        return count;
    }

    public final Object get(int index)
    {
        // Reads the backing array directly, so indices from size() up to capacity return null
        // rather than failing.
        return elements[index];
    }

    public final Object removeAt(int index)
    {
        Object removed = elements[index];
        int shift = index + 1;

        // Shifts each later element down one slot, keeping their order.
        while (shift < count)
        {
            elements[shift - 1] = elements[shift];
            shift++;
        }

        count--;
        elements[count] = null;
        return removed;
    }

    public final Object pop()
    {
        if (count <= 0)
        {
            return null;
        }

        int top = count - 1;
        Object item = elements[top];
        count--;
        elements[count] = null;
        return item;
    }

    public final void clear()
    {
        for (int index = 0; index < count; index++)
        {
            elements[index] = null;
        }

        count = 0;
    }

    public final void add(Object element)
    {
        if (count >= elements.length)
        {
            int requested = elements.length + growth;

            // A growth step of 0 would make no room, so the array grows by one instead; e.g.
            // length 5 with growth 0 gives 6.
            if (requested == elements.length)
            {
                requested++;
            }

            Object[] grown = new Object[requested];
            System.arraycopy(elements, 0, grown, 0, count);
            elements = grown;
        }

        elements[count] = element;
        count++;
    }
}
