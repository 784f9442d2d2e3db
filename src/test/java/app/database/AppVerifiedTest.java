package app.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvaza.android.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped upgrade.sqlite leaves the app unverified until verifyApp records it. */
@RunWith(RobolectricTestRunner.class)
public class AppVerifiedTest {

    @After
    public void tearDown() {
        // opening upgrade.sqlite the first time runs the first-run step, which sets the current city
        Utils.setCurrentCity(null, null);
        BackupManager.instance = null;
    }

    @Test
    public void unverifiedUntilVerifyApp() {
        BackupManager bm = BackupManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(bm.isAppVerified());
        bm.verifyApp();
        assertTrue(bm.isAppVerified());
    }
}
