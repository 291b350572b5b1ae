package delegation;

import java.util.ArrayList;

/**
 * Something that keeps a list of delegates (listeners) of type T and calls them when its state
 * changes. getDelegates() is the live list, so callers that iterate while delegates may remove
 * themselves take a copy first.
 */
public interface Delegable<T> {

    void addDelegate(T delegate);

    void removeDelegate(T delegate);

    ArrayList<T> getDelegates();
}
