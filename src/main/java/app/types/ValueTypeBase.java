/*
 * Abstract ValueHolder subclass that only forwards its constructor argument upward.
 */
package app.types;

public abstract class ValueTypeBase extends ValueHolder {

    public ValueTypeBase(Object invariantType) {
        super(invariantType);
    }

}
