/*
 * Holds an immutable pair of values with value-based equality, so two pairs with equal members
 * compare and hash alike and can serve as map keys.
 */
package Common;

import com.google.common.base.Objects;

public class Pair<F, S> {
    private final F __First;
    private final S __Second;

    public Pair(F first, S second) {
        this.__First = first;
        this.__Second = second;
    }

    public F GetFirst() {
        return __First;
    }

    public S GetSecond() {
        return __Second;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        
        Pair<?, ?> p = (Pair<?, ?>) o;
        // Objects.equal treats two nulls as equal, so pairs holding null members still compare by
        // value.
        return Objects.equal(p.__First, __First) && Objects.equal(p.__Second, __Second);
    }

    public int hashCode() {
        // Null members hash as 0; with XOR, Pair(a, b) and Pair(b, a) share a hash, which equals
        // still tells apart.
        return (__First == null ? 0 : __First.hashCode()) ^ (__Second == null ? 0 : __Second.hashCode());
    }

    public static <A, B> Pair<A, B> Create(A first, B second) {
        return new Pair<A, B>(first, second);
    }
}
