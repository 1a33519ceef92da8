package com.solveren.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A wrapper around {@link ServiceLoader} which allows caching.
 */
public class ServiceLoaderUtils {

    private static final Map<Class<?>, List<?>> LOADER_CACHE = new ConcurrentHashMap<Class<?>, List<?>>();

    /**
     * This clears the cache of loaded implementations of Services
     */
    public static void clearCache() {
        LOADER_CACHE.clear();
    }

    /**
     * This loads up all implementations of an interface (as long as they declare themselves in
     * the resources META-INF/services directory), and it caches the result (meaning subsequent
     * calls to this method for the same interface will not run the loading logic in {@link ServiceLoader} again).
     *
     * @param theInterface the type to load the services for (the Java style service interface)
     * @param <E> the type of the interface
     * @return a list of all loaded instances
     */
    public static <E> List<E> loadServices(final Class<E> theInterface) {
        List<E> list = (List<E>) LOADER_CACHE.get(theInterface);

        if (list != null) {
            return list;
        }

        list = new ArrayList<>();
        for (final E impl : ServiceLoader.load(theInterface, ServiceLoaderUtils.class.getClassLoader())) {
            // Sanity check that the implementation isn't null
            if (impl != null) {
                list.add(impl);
            }
        }

        LOADER_CACHE.put(theInterface, list);
        return list;
    }

    public static <E> E loadSingleService(final Class<E> theInterface) {
        final List<E> implementations = loadServices(theInterface);
        if (implementations.size() != 1) {
            throw new IllegalStateException("Requested single implementation of " + theInterface + " but got " +
                implementations.size() + " implementations.");
        } else {
            return implementations.get(0);
        }
    }
}
