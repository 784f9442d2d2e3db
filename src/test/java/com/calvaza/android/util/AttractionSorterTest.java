/*
 * Builds sights from "type/walk" strings, sorts them with each comparator AttractionSorter offers,
 * and compares the resulting order of names as one string.
 */
package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;

import com.calvaza.android.entity.Sight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sight lists sorted by category and by walk, regular and custom sights mixed. */
@RunWith(RobolectricTestRunner.class)
public class AttractionSorterTest {

    @Test
    public void sortsByCategoryAndByWalkWithCustomSightsLast() {
        // The comparators are used here without whatever the constructor's argument is for.
        AttractionSorter sorter = new AttractionSorter(null);
        // A case-sensitive type order would put Museum/B ahead of museum/A, because 'M' sorts
        // before 'm'; the expected order rules that out.
        assertEquals("[museum/A, Museum/B, park/C, custom/-]",
                sorted(sorter.getCategoryNameSorter(), "park/C", "custom/-", "museum/A", "Museum/B"));
        // The input swaps A and B, so the expected order follows the walk names A, B, C rather
        // than the input order.
        assertEquals("[museum/A, Museum/B, park/C, custom/-]",
                sorted(sorter.getTourNameSorter(), "park/C", "custom/-", "Museum/B", "museum/A"));
    }

    /** Each "type/walk" is a regular sight; "custom/-" is a custom sight. */
    private static String sorted(Comparator<Sight> comparator, String... sights) {
        List<Sight> list = new ArrayList<Sight>();
        List<String> names = new ArrayList<String>();
        for (String s : sights) {
            Sight sight = new Sight();
            sight.setName(s);
            sight.setType(s.split("/")[0]);
            sight.setTourName(s.split("/")[1]);
            // Both the type "custom" and the walk "-" would sort first as plain text, so custom/-
            // coming last in both orders shows that this flag decides its place.
            sight.setCustomSight(s.startsWith("custom"));
            list.add(sight);
        }
        // Collections.sort is stable, so sights the comparator finds equal keep their input order.
        Collections.sort(list, comparator);
        for (Sight sight : list) {
            names.add(sight.getName());
        }
        return names.toString();
    }
}
