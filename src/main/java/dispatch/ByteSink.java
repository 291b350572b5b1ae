package dispatch;

/**
 * Base class for types that may consume byte buffers.
 */
public abstract class ByteSink {

    public ByteSink() {}

    // Subclasses that consume bytes override this.
    public void write(byte[] buf, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gives subclasses a second constructor to call; the int argument is ignored.
     */
    public ByteSink(int unused) {}

}
