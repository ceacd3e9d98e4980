/*
 * Plain JUnit checks of the NativeAdConfig and RepeatPositions builders, of the mapping between
 * content and stream positions, and of StreamLoader, where only slots whose ad has loaded take a
 * row. mainList() gives the same layout the games list uses: fixed slots 1 and 5, then one every 8
 * contents.
 */
package com.bribetra.sdk.stream;

import com.bribetra.sdk.nativead.exception.MissingResourceIdException;
import com.bribetra.sdk.nativead.exception.ResourceIdException;
import com.bribetra.sdk.nativead2.NativeAdConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Job 31: the layout config and ad position checks and maths; the stream's mapping while ads load. */
public class RepeatPositionsTest {

    private static RepeatPositions mainList() {
        // 5, 1, 5 becomes the fixed positions [1, 5]; repeats then follow every ninth stream
        // position, giving 14, 23, 32, 41.
        return new RepeatPositions.Builder().addPositions(5, 1, 5).setRepeatInterval(8).build();
    }

    /**
     * Passes only when build throws exactly this class; if nothing is thrown, fail raises an
     * AssertionError, which is not an Exception, so the catch lets it through.
     */
    private static void refused(Class<? extends Exception> type, Runnable build) {
        try {
            build.run();
            fail("built without " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void buildersRefuseWhatTheirChecksRefuse() {
        // Layout id 0 is refused with ResourceIdException; a missing title or call-to-action id is
        // refused with MissingResourceIdException.
        refused(ResourceIdException.class, () -> new NativeAdConfig.Builder(0).withTitleViewId(1).withCallToActionViewId(2).build());
        refused(MissingResourceIdException.class, () -> new NativeAdConfig.Builder(7).withCallToActionViewId(2).build());
        refused(MissingResourceIdException.class, () -> new NativeAdConfig.Builder(7).withTitleViewId(1).build());
        NativeAdConfig config = new NativeAdConfig.Builder(7).withTitleViewId(1).withCallToActionViewId(2).withMediaViewId(3).build();
        // An id that is never set, here the body, reads back as 0.
        assertEquals(Arrays.asList(7, 1, 2, 3, 0), Arrays.asList(config.getLayoutId(), config.getTitleViewId(),
                config.getCallToActionViewId(), config.getMediaViewId(), config.getBodyViewId()));

        // A builder with neither positions nor an interval is refused.
        refused(IllegalStateException.class, () -> new RepeatPositions.Builder().build());
        assertEquals(Arrays.asList(1, 5), mainList().getFixedPositions());
        // Interval 4 and no fixed slots: a slot every fifth stream position from 4, so 4, 9 and 14
        // below 15.
        assertEquals(Arrays.asList(4, 9, 14), new RepeatPositions.Builder().setRepeatInterval(4).build().getPositionsBetween(0, 15));
    }

    @Test
    public void everyContentHasItsOwnStreamPositionAroundTheSlots() {
        RepeatPositions positions = mainList();
        List<Integer> slots = new ArrayList<>();
        for (int stream = 0; stream < 42; stream++) {
            if (positions.isAdPosition(stream)) {
                slots.add(stream);
                // Slot positions have no content, so they map to -1.
                assertEquals(-1, positions.toContentPosition(stream));
            }
        }
        assertEquals(Arrays.asList(1, 5, 14, 23, 32, 41), slots);
        assertEquals(slots, positions.getPositionsBetween(0, 42));
        // 32 is left out, so the upper bound is exclusive.
        assertEquals(Arrays.asList(14, 23), positions.getPositionsBetween(6, 32));
        int expected = 0;
        for (int content = 0; content < 36; content++, expected++) {
            while (slots.contains(expected)) expected++;
            assertEquals(expected, positions.toStreamPosition(content));
            assertEquals(content, positions.toContentPosition(expected));
        }
    }

    @Test
    public void onlyLoadedSlotsTakeARow() {
        StreamLoader loader = new StreamLoader(null, mainList());
        // Nothing loaded: rows are the contents alone.
        assertEquals(Arrays.asList(0, 2, 3, 4, 6, 15), Arrays.asList(loader.toStreamPosition(0), loader.toStreamPosition(1),
                loader.toStreamPosition(2), loader.toStreamPosition(3), loader.toStreamPosition(4), loader.toStreamPosition(12)));
        // countLoadedBefore counts loaded slots only, so it stays 0 before any slot has loaded.
        assertEquals(0, loader.countLoadedBefore(9));
        // Slot 5 loaded, slot 1 still loading: row 4 is the ad, row 5 the fifth game.
        loader.loadedPositions.add(5);
        assertEquals(Arrays.asList(2, 5, 6), Arrays.asList(loader.toStreamPosition(1), loader.toStreamPosition(4), loader.toStreamPosition(5)));
        assertEquals(Arrays.asList(-1, 1, 4, 5), Arrays.asList(loader.toContentPosition(1), loader.toContentPosition(2),
                loader.toContentPosition(5), loader.toContentPosition(6)));
        assertEquals(1, loader.countLoadedBefore(9));
        // Both loaded, and the repeat slot 14 lies past the ninth content: it adds no row.
        loader.loadedPositions.addAll(Arrays.asList(1, 14));
        assertEquals(Arrays.asList(1, 5, 13, 14), Arrays.asList(loader.toStreamPosition(1), loader.toStreamPosition(5),
                loader.toStreamPosition(13), loader.toStreamPosition(14)));
        // Slots 1 and 5 count for 9; slot 14 only adds to the count for 13.
        assertEquals(2, loader.countLoadedBefore(9));
        assertEquals(3, loader.countLoadedBefore(13));
    }
}
