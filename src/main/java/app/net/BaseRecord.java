/*
 * Concrete AbstractBase subclass; the no-argument constructor passes zero to the parent.
 */
package app.net;

public class BaseRecord extends AbstractBase {

    public BaseRecord() {
        super(0);
    }

    public BaseRecord(int value) {
        super(value);
    }
}
