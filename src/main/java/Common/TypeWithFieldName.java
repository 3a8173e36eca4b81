/*
 * Pairs a class with a field name as a value object whose equality and hash code both depend on
 * the two parts, with either part allowed to be null.
 */
package Common;

import com.google.common.base.Objects;

public final class TypeWithFieldName {
    private Class __Type;
    private String __Field;

    @SuppressWarnings("rawtypes")
	public TypeWithFieldName(Class type, String field) {
        this.__Type = type;
        this.__Field = field;
    }

    public String GetField() {
        return __Field;
    }

    public void SetField(String field) {
         __Field = field;
    }

    @SuppressWarnings("rawtypes")
	public Class GetType() {
        return __Type;
    }

    @SuppressWarnings("rawtypes")
	public void SetType(Class type) {
        this.__Type = type;
    }

    public int getHashCode() {
        // XORs the two hashes, with null counting as 0; the setters change this value, so an
        // instance must not be altered while it is a key in a hash-based collection.
        int result = (__Type == null ? 0 : __Type.hashCode()) ^ (__Field == null ? 0 : __Field.hashCode());
        return result;
    }

    @Override
    public int hashCode() {
        return getHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypeWithFieldName)) {
            return false;
        }

        TypeWithFieldName other = (TypeWithFieldName) o;
        return Objects.equal(other.__Type, __Type) && Objects.equal(other.__Field, __Field);
    }
}
