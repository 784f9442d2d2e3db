package com.calvaza.android.u31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughSplashAndIntroToTheWalksOfTheSampleCity() throws Exception {
        Activity launcher = StartRun.launch();
        MainActivity main = (MainActivity) StartRun.followTo(launcher, 15_000);
        // the intro showed the city, then handed over
        assertEquals("Sample City", ((TextView) launcher.findViewById(R.id.cityName)).getText().toString());
        assertTrue(launcher.isFinishing());
        assertEquals(List.of("Old Town Walk", "Riverside Walk"), walksShown(main, 0));
        assertEquals(List.of("Hill Lookout Walk"), walksShown(main, 1));
    }

    @Test
    public void secondStartDoesNotUnpackTheMapAssetsAgain() throws Exception {
        StartRun.followTo(StartRun.launch(), 15_000);
        File style = new File(Utils.getMapPath(), "daystyle/daystyle.json");
        waitFor(style);
        assertTrue(style.delete());

        StartRun.followTo(StartRun.launch(), 15_000);
        Thread.sleep(500);
        assertFalse(style.exists());
    }

    private static List<String> walksShown(MainActivity main, int group) {
        ExpandableListAdapter adapter = main.menuListView.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            TextView name = adapter.getChildView(group, i, false, null, main.menuListView).findViewById(R.id.tourname);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void waitFor(File file) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!file.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }
}
