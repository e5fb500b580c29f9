package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Screens8Test {

    private static final Class<?>[] SCREENS = {
        Audio95417.class, Audio95418.class, Audio95420.class, Audio95421.class, Audio95422.class, Audio95423.class,
        Audio95428.class, Audio95472.class, Audio95474.class, Audio95477.class, Audio95479.class, Audio95481.class,
    };

    @Test
    public void eachScreenStartsFromHomeListsItsTracksAndPlaysOne() throws Exception {
        for (Class<?> screen : SCREENS) {
            try (ScreenHarness h = new ScreenHarness()) {
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> c = h.openFromHome((Class<? extends Activity>) screen);
                Activity activity = c.get();
                ListView list = (ListView) activity.findViewById(android.R.id.list);
                ListAdapter adapter = list.getAdapter();
                assertEquals(screen.getSimpleName(), 4, adapter.getCount());
                h.played.clear();
                shadowOf(list).performItemClick(1);
                h.settle();
                assertEquals(screen.getSimpleName(), DataSource.toDataSource("http://localhost:8089/track.wav"), h.played.get(h.played.size() - 1));
                assertTrue(screen.getSimpleName(), h.audioService.isPlaying());
                c.pause().stop().destroy();
            }
        }
    }
}
