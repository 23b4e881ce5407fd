/*
 * Starts the main activity and checks its first screen: the toolbar title, a drawer menu of four
 * entries and both home panels visible, then that pressing back on that screen finishes the
 * activity.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsToolbarDrawerAndHomeAndBackFromHomeExits() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Inicio", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnNuevo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnVer).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
