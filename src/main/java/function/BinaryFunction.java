/*
 * Declares a function that takes two untyped arguments and returns one untyped result.
 */
package function;

public interface BinaryFunction {
    Object apply(Object t1, Object t2);
}
