/*
 * Checks resource packaging and the welcome screen's navigation under Robolectric. One test walks
 * every inner class of R by reflection and compares each id's packaged type and entry name with
 * the class and field it came from. The other builds a fresh welcome screen for each button, so
 * every click's started intent is read from an empty queue, then checks the settings menu item and
 * the Home item on the last one built.
 */
package com.obtatec.gncustomerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;

import com.obtatec.gncustomerservice.activity.FeedbackActivity;
import com.obtatec.gncustomerservice.activity.GuideActivity;
import com.obtatec.gncustomerservice.activity.SettingActivity;
import com.obtatec.gncustomerservice.activity.WarrantyActivity;
import com.obtatec.gncustomerservice.activity.WelcomeActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Each R.java field is either packaged under its own type and name or not shipped at all. */
    @Test
    public void everyShippedResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // The null receiver works because R's fields are static.
                int id = field.getInt(null);
                try {
                    String name = res.getResourceEntryName(id);
                    // The field name is the failure message, so a mismatch names the entry;
                    // comparing type and name catches an id that resolves, but to a different
                    // resource.
                    assertEquals(field.getName(), type.getSimpleName() + "/" + field.getName(),
                            res.getResourceTypeName(id) + "/" + name);
                    shipped++;
                } catch (Resources.NotFoundException notShipped) {
                    // not shipped
                }
            }
        }
        // Keeps the test from passing with almost nothing checked, as it would if nearly every
        // lookup threw NotFoundException.
        assertEquals(true, shipped > 100);
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        Activity welcome = null;
        int[] buttons = { R.id.manual, R.id.warranty, R.id.feedback };
        Class<?>[] screens = { GuideActivity.class, WarrantyActivity.class, FeedbackActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            // Rebuilt on each pass so the next started activity read below belongs to this
            // button's click alone.
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
        // Reuses the last screen built in the loop; its one started intent has already been taken,
        // so the next read sees the settings intent.
        welcome.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The Home item finishes the screen instead of starting another.
        assertEquals(true, welcome.isFinishing());
    }
}
