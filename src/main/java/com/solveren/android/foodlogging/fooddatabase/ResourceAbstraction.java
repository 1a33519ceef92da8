/*
 * Wraps Android Resources behind the FoodResources interface, so food loading code only needs
 * string lookups by resource id. onAndroid returns an adapter that forwards each getString call to
 * the given Resources.
 */
package com.solveren.android.foodlogging.fooddatabase;

public class ResourceAbstraction {

    public interface FoodResources {
        String getString(int id);
    }

    public static FoodResources onAndroid(android.content.res.Resources resources) {
        return new FoodResourcesOnAndroid(resources);
    }

    private static class FoodResourcesOnAndroid implements FoodResources {
        private android.content.res.Resources delegate;

        public FoodResourcesOnAndroid(android.content.res.Resources delegate) {
            this.delegate = delegate;
        }

        @Override
        public String getString(int id) {
            return delegate.getString(id);
        }
    }
}
