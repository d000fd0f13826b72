/*
 * Adds no members to javax.inject.Provider.
 */
package d.c;

public interface b_2<T> extends javax.inject.Provider<T> {}
