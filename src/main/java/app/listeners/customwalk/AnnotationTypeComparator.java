/*
 * Orders annotations by entity type, using the compareTo of the value getType returns; the
 * comparator holds no state, so one INSTANCE is reused.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class AnnotationTypeComparator implements Comparator<CustomAnnotation> {
    public static final AnnotationTypeComparator INSTANCE = new AnnotationTypeComparator();
    @Override
    public final int compare(
        CustomAnnotation a,
        CustomAnnotation b) {
        return a.entity.getType().compareTo(b.entity.getType());
    }
}
