/*
 * Looks up a method by name and parameter types and invokes it with access checks turned off, for
 * the static and the instance case alike.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods that are hidden from the public API.
 */
public class Reflection {
    /**
     * Calls the method name(types) on target; a Class as target calls a static method of that
     * class. Public methods, inherited ones included, are looked up first, then any method
     * declared by the class itself. Null types and args mean no parameters.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
        boolean isStatic = target instanceof Class;
        // For an instance the lookup uses its runtime class, so an override in a subclass is the
        // one found.
        Class<?> type = isStatic ? (Class<?>) target : target.getClass();
        Method method;
        try {
            method = type.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            // Only the exact class is searched here, so a non-public method declared in a
            // superclass is not found and NoSuchMethodException propagates.
            method = type.getDeclaredMethod(name, types);
        }
        // Needed for the non-public case; an exception thrown by the called method arrives wrapped
        // in InvocationTargetException.
        method.setAccessible(true);
        // Method.invoke takes a null receiver for a static method.
        return method.invoke(isStatic ? null : target, args);
    }
}
