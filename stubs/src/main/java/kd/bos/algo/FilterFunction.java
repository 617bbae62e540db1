// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public interface FilterFunction {
    boolean test(Row row);
}
