/*
 * Holds a name, width, limit and two flags; getTag always returns 8, and neither constructor sets
 * any field.
 */
package app.net;

public class Options implements ByteProvider {

    public String name;
    public int width;
    public int limit;
    public boolean enabled;
    public boolean verbose;

    @Override
    public byte getTag(Object[] args) {
        return 8;
    }

    public Options(){

    }

    public Options(int value){

    }
}
