/*
 * Gives the same ascending-distance order as AnnotationDistanceComparator, using Double.compare on
 * each annotation's distance to the current location; the stateless INSTANCE can be shared.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationDistanceSorter implements Comparator<CustomAnnotation> {
    public static final AnnotationDistanceSorter INSTANCE = new AnnotationDistanceSorter();
    @Override
    public final int compare(
        CustomAnnotation a,
        CustomAnnotation b) {
        return Double.compare(
            a.getDistanceToCurrentLocationDouble(),
            b.getDistanceToCurrentLocationDouble());
    }
}
