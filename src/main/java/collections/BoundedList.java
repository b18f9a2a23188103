/*
 * LinkedList whose add(E) drops elements from the head until size is at most limit, so only the
 * newest limit elements remain.
 */
package collections;

import java.util.LinkedList;

public final class BoundedList<E> extends LinkedList<E> {
    private final int limit;

    public BoundedList(int limit) {
        this.limit = limit;
    }

    @Override
    public final boolean add(E element) {
        super.add(element);
        while (size() > limit) {
            removeFirst();
        }
        return true;
    }
}
