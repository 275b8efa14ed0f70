/*
 * Declares an interface that adds no members beyond those it inherits from ActionRunnable.
 */
package app.contract;

public interface Contract
        extends ActionRunnable {

}
