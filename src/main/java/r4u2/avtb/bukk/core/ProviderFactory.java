/*
 * Whether each call gives a new object is up to the implementation; BaseSignalProvider builds a
 * new ContextInfo on every call.
 */
package r4u2.avtb.bukk.core;

/**
 * Handed in by the caller; get() is asked each time a task needs a fresh value.
 */
public interface ProviderFactory<T> {

    T get();
}
