/*
 * Runs under Robolectric and calls each overload of Trace$$ExternalSyntheticApiModelOutline0.m
 * with real platform objects. Each call is checked either by what comes back or by what its
 * arguments hold afterwards. Calls whose result is not asserted only have to complete without
 * throwing.
 */
package androidx.tracing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Region;
import android.net.Uri;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {
    @Test
    public void eachHelperMakesItsPlatformCall() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://orders");
        // Calling it twice with the same uri and 1 lets the test compare the returned Uri by
        // identity and the flags by value.
        assertSame(uri, Trace$$ExternalSyntheticApiModelOutline0.m(uri, 1).getUri());
        assertEquals(1, Trace$$ExternalSyntheticApiModelOutline0.m(uri, 1).getFlags());
        assertEquals(42, Trace$$ExternalSyntheticApiModelOutline0.m("pkg", 7, 42).getUid());
        // Expects null for a freshly built DrawerLayout with no other setup.
        assertNull(Trace$$ExternalSyntheticApiModelOutline0.m(new DrawerLayout(context)));
        // The single map entry holds a 1x1 region, so exactly one region is expected.
        assertEquals(1, Trace$$ExternalSyntheticApiModelOutline0.m(
                Collections.singletonMap(new Region(0, 0, 1, 1), new View(context))).getRegionCount());
        Trace$$ExternalSyntheticApiModelOutline0.m();
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        // Success is read from the options object itself: its inPreferredColorSpace must be the
        // very sRGB instance passed in.
        Trace$$ExternalSyntheticApiModelOutline0.m(options, srgb);
        assertSame(srgb, options.inPreferredColorSpace);
        EditorInfo info = new EditorInfo();
        Trace$$ExternalSyntheticApiModelOutline0.m(info, new String[] {"image/png"});
        assertArrayEquals(new String[] {"image/png"}, info.contentMimeTypes);
        ViewPager2 pager = new ViewPager2(context);
        // Passes an empty int array, two nulls and zeros; the test only needs this call to return
        // without throwing.
        Trace$$ExternalSyntheticApiModelOutline0.m(pager, context, new int[0], null, null, 0, 0);
    }
}
