// Stand-in for Architectury (stubs/): a listener list whose invoker calls the listeners.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

    void unregister(T listener);

    boolean isRegistered(T listener);

    void clearListeners();
}
