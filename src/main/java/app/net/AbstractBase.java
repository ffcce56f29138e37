/*
 * Base class whose only constructor takes an int and keeps nothing of it.
 */
package app.net;

public class AbstractBase {

    public AbstractBase(int value) {
    }
}
