/*
 * Orders annotations by ascending distance to the current location; Double.compare gives a total
 * order, so NaN distances sort last and -0.0 sorts before 0.0.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationDistanceComparator implements Comparator<CustomAnnotation> {
    public static final AnnotationDistanceComparator INSTANCE = new AnnotationDistanceComparator();
    @Override
    public final int compare(
        CustomAnnotation a,
        CustomAnnotation b) {
        return Double.compare(
            a.getDistanceToCurrentLocationDouble(),
            b.getDistanceToCurrentLocationDouble());
    }
}
