/*
 * A single-method contract for turning one object into another form.
 */
package prinodor.convert;

public interface Converter {

    Object convert(Object old);
}
