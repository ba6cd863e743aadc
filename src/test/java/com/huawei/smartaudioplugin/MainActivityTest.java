/*
 * Builds MainActivity with create only, then reads the activity it started from its Robolectric
 * shadow and checks that MainActivity is finishing. A table pairs each product id with the class
 * name of its page. Other tests cover the encyclopedia source, unknown or empty product ids, an
 * intent with no extras, a second launch for a MAC whose page is already open, and the language
 * extra. The start helper takes further extras as name and value pairs.
 */
package com.huawei.smartaudioplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.accessory.utils.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * The host starts MainActivity with productId and mac (and subProdId, isFrom, language); it sends
 * the device to its page and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The extras array alternates name and value and must have an even length. Every value is put
     * as a String.
     */
    private static MainActivity start(String productId, String mac, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
            .putExtra("productId", productId).putExtra("mac", mac);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Only create runs, so routing and finishing are expected to happen in onCreate.
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    /**
     * Returns null when nothing was started, which lets tests assert that no launch happened.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachProductOpensItsPage() {
        // Several product ids share one page class, yet each must still pass its own product id
        // through.
        String[][] routes = {
            {"004O", "com.huawei.accessory.ui.main.AccessoryDetailActivity"},
            {"ZA01", "com.huawei.cm530.ui.detail.Cm530DetailActivity"},
            {"ZA02", "com.huawei.walrus.activity.WalrusAccessoryDetailActivity"},
            {"ZB02", "com.huawei.walrus.activity.WalrusAccessoryDetailActivity"},
            {"ZB04", "com.huawei.walrus.activity.WalrusAccessoryDetailActivity"},
            {"ZA04", "com.huawei.nile.activity.NileAccessoryDetailActivity"},
            {"ZA06", "com.huawei.roc.activity.RocAccessoryDetailActivity"},
            {"ZA07", "com.huawei.mermaid.activity.MermaidAccessoryDetailActivity"},
            {"ZA08", "com.huawei.otter.activity.OtterAccessoryDetailActivity"},
            {"ZB05", "com.huawei.otter.activity.OtterAccessoryDetailActivity"},
            {"ZA09", "com.huawei.hero.activity.HeroAccessoryDetailActivity"},
            {"ZAA4", "com.huawei.hero.activity.HeroAccessoryDetailActivity"},
            {"ZAA1", "com.huawei.puffer.ui.detail.PufferAccessoryDetailActivity"},
            {"ZAA2", "com.huawei.rhein.activity.RheinAccessoryDetailActivity"},
        };
        for (int i = 0; i < routes.length; i++) {
            // Each row gets its own MAC from its index; for example, row 10 formats its last byte
            // as 0A.
            String mac = String.format("00:11:22:33:10:%02X", i);
            MainActivity main = start(routes[i][0], mac, "subProdId", "01");
            Intent next = shadowOf(main).getNextStartedActivity();
            // The product id serves as the assertion message, so a failure names its row.
            assertEquals(routes[i][0], routes[i][1], next.getComponent().getClassName());
            assertEquals(mac, next.getStringExtra("mac"));
            assertEquals(routes[i][0], next.getStringExtra("productId"));
            // The default of true means that a missing TEST extra fails the check.
            assertFalse(next.getBooleanExtra("TEST", true));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void encyclopediaOpensHelpCenter() {
        // With isFrom set to encyclopedia, the help screen opens instead, and the product goes
        // under prodId rather than productId.
        MainActivity main = start("ZA08", "00:11:22:33:11:01", "isFrom", "encyclopedia");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.huawei.accessory.selfservice.ui.HelpActivity", next.getComponent().getClassName());
        assertEquals("ZA08", next.getStringExtra("prodId"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void unknownProductOpensNoPage() {
        MainActivity main = start("ZZ99", "00:11:22:33:11:02");
        assertNull(started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyProductIdOpensNoPageAndEnds() {
        // An empty id behaves like an unknown one: nothing is started and the activity finishes.
        MainActivity main = start("", "00:11:22:33:11:06");
        assertNull(started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingExtrasFinishAtOnce() {
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bare).create().get();
        // Android throws SuperNotCalledException where super.onCreate did not run
        assertTrue(ReflectionHelpers.<Boolean>getField(main, "mCalled"));
        assertTrue(main.isFinishing());
        assertNull(started(main));
    }

    @Test
    public void sameMacKeepsTheOpenPage() {
        String roc = "com.huawei.roc.activity.RocAccessoryDetailActivity";
        // The first launch for this MAC opens the Roc page.
        assertEquals(roc, started(start("ZA06", "00:11:22:33:11:03")));
        // a screen of the plug-in that is open on the stack
        Activity open = Robolectric.buildActivity(Activity.class).create().get();
        MainActivity again = start("ZA06", "00:11:22:33:11:03");
        // A second launch for the same MAC starts nothing and leaves the open screen running.
        assertNull(started(again));
        assertFalse(open.isFinishing());

        MainActivity other = start("ZA06", "00:11:22:33:11:04");
        // A different MAC opens the page again and finishes the screen that was open.
        assertEquals(roc, started(other));
        assertTrue(open.isFinishing());
    }

    @Test
    public void languageEnUkSetsEnglish() {
        start("ZA06", "00:11:22:33:11:05", "language", "en-UK");
        // en-UK is expected to map to Locale.UK, which is en_GB.
        assertEquals(Locale.UK, LocaleManager.getInstance().getCurrentLocale());
    }
}
