// Stand-in for Architectury (stubs/): makes events whose invoker is a proxy looping over the listeners.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    /** Every listener is called in order; the invoker returns nothing useful. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return createLoop(typeOf(typeGetter));
    }

    public static <T> Event<T> createLoop(Class<T> type) {
        return new EventImpl<>(type, false);
    }

    /** Listeners are called in order until one answers an EventResult that interrupts; that result is returned, else pass. */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return createEventResult(typeOf(typeGetter));
    }

    public static <T> Event<T> createEventResult(Class<T> type) {
        return new EventImpl<>(type, true);
    }

    /** The element type of the (empty) varargs array the caller's compiler made. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(T[] typeGetter) {
        return (Class<T>) typeGetter.getClass().getComponentType();
    }

    private static final class EventImpl<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        EventImpl(Class<T> type, boolean eventResult) {
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "EventInvoker[" + type.getName() + "]";
                    };
                }
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                for (T listener : listeners) {
                    Object result = call(method, listener, args);
                    if (eventResult && result instanceof EventResult r && r.interruptsFurtherEvaluation()) {
                        return r;
                    }
                }
                // If no listener interrupts, a method that returns EventResult gives pass, as in
                // Architectury; for any other return type this stub returns null, zero or false,
                // whereas Architectury's loop invoker returns null.
                return eventResult && method.getReturnType() == EventResult.class ? EventResult.pass() : defaultValue(method.getReturnType());
            };
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }

        private static Object call(Method method, Object listener, Object[] args) throws Throwable {
            try {
                method.setAccessible(true);
                return method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private static Object defaultValue(Class<?> type) {
            if (!type.isPrimitive() || type == void.class) return null;
            if (type == boolean.class) return false;
            if (type == char.class) return '\0';
            if (type == long.class) return 0L;
            if (type == float.class) return 0F;
            if (type == double.class) return 0D;
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            return 0;
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(Objects.requireNonNull(listener));
        }

        @Override
        public void unregister(T listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean isRegistered(T listener) {
            return listeners.contains(listener);
        }

        @Override
        public void clearListeners() {
            listeners.clear();
        }
    }
}
