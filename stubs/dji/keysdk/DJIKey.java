package dji.keysdk;

/**
 * Stand-in for the DJI Mobile SDK's DJIKey: a named key of the key manager. Two keys are equal
 * when they have the same class and name.
 */
public abstract class DJIKey {
    private final String name;

    DJIKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((DJIKey) o).name);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + name.hashCode();
    }
}
