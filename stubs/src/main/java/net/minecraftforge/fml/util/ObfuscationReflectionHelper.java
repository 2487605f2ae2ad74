// Stand-in for Forge's ObfuscationReflectionHelper: reflection by the (SRG) member name given.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Looks fields and methods up by the exact name given (the stand-ins keep SRG names). */
public class ObfuscationReflectionHelper {
    /**
     * The name is looked up exactly as given, while Forge's helper first maps it through its
     * name-mapping service, so only names that exist as given on the class are found here.
     */
    public static Field findField(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new UnableToFindFieldException(e);
        }
    }

    /**
     * Method names are likewise looked up as given, with no mapping.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method m = clazz.getDeclaredMethod(name, parameterTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new UnableToFindMethodException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> clazz, E instance, String name) {
        try {
            return (T) findField(clazz, name).get(instance);
        } catch (IllegalAccessException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static <T, E> void setPrivateValue(Class<? super T> clazz, T instance, E value, String name) {
        try {
            findField(clazz, name).set(instance, value);
        } catch (IllegalAccessException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(Exception cause) {
            super(cause);
        }
    }

    public static class UnableToFindMethodException extends RuntimeException {
        public UnableToFindMethodException(Exception cause) {
            super(cause);
        }
    }

    public static class UnableToAccessFieldException extends RuntimeException {
        public UnableToAccessFieldException(Exception cause) {
            super(cause);
        }
    }
}
