/*
 * Subclass it directly with a concrete type, as new ResponseObserver<Foo>() {}; both methods do
 * nothing unless overridden.
 */
package r4u2.avtb.bukk.net;

/**
 * Receives one server answer on the main looper. T is read from the subclass's type argument.
 */
public abstract class ResponseObserver<T> {

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
    }
}
