/*
 * Orders sights alphabetically by name with case-sensitive String.compareTo, and exposes one
 * shared instance for reuse.
 */
package app.listeners.customwalk;

import com.calvaza.android.entity.Sight;

import java.util.Comparator;

public final class SightNameComparator implements Comparator {
    public static final SightNameComparator instance = new SightNameComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Non-Sight arguments fail the cast, and a null name on the first sight throws.
        Sight sight1 = (Sight) o1;
        Sight sight2 = (Sight) o2;

        return sight1.getName().compareTo(sight2.getName());
    }
}
