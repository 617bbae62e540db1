// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

/** A source of rows for Algo.createDataSet. */
public interface Input {
}
