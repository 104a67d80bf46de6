/*
 * Checks that building AppActivity leaves a hidden ImageButton house banner at content index 1 and
 * gives CreativeNearby its GoogleApiClient.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenlavex.wrapper.CreativeNearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startJoinsTheWrappers() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Index 0 is the banner backdrop, so the house banner is the second child.
        View houseBanner = content.getChildAt(1);
        assertEquals(ImageButton.class, houseBanner.getClass());
        assertEquals(View.GONE, houseBanner.getVisibility());
        assertNotNull(CreativeNearby.googleApiClient);
    }
}
