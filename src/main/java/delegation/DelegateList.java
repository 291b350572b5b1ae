package delegation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The usual holder behind a Delegable: an ordered list of delegates without duplicates. Iterating
 * the list itself (forEach) runs over a snapshot, so a delegate may add or remove delegates from
 * inside its callback.
 */
public class DelegateList<T> implements Delegable<T>, Iterable<T> {

    private final ArrayList<T> delegates = new ArrayList<>();

    @Override
    public void addDelegate(T delegate) {
        synchronized (delegates) {
            if (!delegates.contains(delegate)) delegates.add(delegate);
        }
    }

    @Override
    public void removeDelegate(T delegate) {
        synchronized (delegates) {
            delegates.remove(delegate);
        }
    }

    @Override
    public ArrayList<T> getDelegates() {
        return delegates;
    }

    @Override
    public Iterator<T> iterator() {
        synchronized (delegates) {
            return new ArrayList<>(delegates).iterator();
        }
    }
}
