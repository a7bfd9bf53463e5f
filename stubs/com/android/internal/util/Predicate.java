// Stand-in for the host platform's hidden interface com.android.internal.util.Predicate, which
// Fresco 0.14.1 needs and the Robolectric SDK 35 jar lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
