/*
 * Tests the feedback hotline screen and the settings screen with its statistics switch. The
 * hotline text has to carry one size span over its first character, and the telephone button has
 * to start the SIM-select action with the button's own number. The settings tests hand the host's
 * StatisticsService to the bound connection by hand after the first layout, then check that the
 * switch mirrors and writes the service's state, and that with no service the switch only flips
 * itself.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;
import com.obtatec.gncustomerservice.host.Host;
import com.obtatec.gncustomerservice.host.StatisticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HotlineSettingsTest {

    @Test
    public void hotlineEnlargesTheFirstCharacterAndCallsTheNumber() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) feedback.findViewById(R.id.complaint_gionee)).getText();
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        // Exactly one AbsoluteSizeSpan, over characters 0 to 1: only the first character is
        // enlarged, to size 36.
        assertEquals(1, spans.length);
        assertEquals(36, spans[0].getSize());
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(1, text.getSpanEnd(spans[0]));

        Button telephone = (Button) feedback.findViewById(R.id.telephone);
        telephone.performClick();
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals("com.android.contacts.action.GNSELECTSIM", call.getAction());
        // The number extra is the button's label, so changing the label changes the number called.
        assertEquals(telephone.getText().toString(), call.getStringExtra("number"));
        // x has to be 0; for y only its presence is checked.
        assertEquals(0, call.getIntExtra("x", -1));
        assertTrue(call.hasExtra("y"));

        feedback.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(feedback.isFinishing());
    }

    private static Switch switchRow(Activity settings) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        // Builds a detached row from the adapter, which shows the adapter's state without the list
        // being laid out.
        return (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.user_switch);
    }

    @Test
    public void switchShowsAndSetsTheStatisticsState() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idled before connecting, so the row is already drawn with the default state when the
        // service arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // On a phone the service connects after the row is drawn.
        StatisticsService statistics = Host.connect(RuntimeEnvironment.getApplication());
        statistics.setUserImprovementState(true);
        // The first bound connection receives the service as the system would after binding; the
        // component name is null and only the binder is passed.
        shadowOf(settings.getApplication()).getBoundServiceConnections().get(0)
                .onServiceConnected(null, statistics);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        // Reads the attached row, so the check sees what the screen drew after the second idle.
        Switch improve = (Switch) list.getChildAt(0).findViewById(R.id.user_switch);
        assertTrue(improve.isChecked());
        // Toggling writes through: the service's state goes from true to false.
        improve.toggle();
        assertFalse(statistics.getUserImprovementState());

        // Tapping the row itself, not the switch, opens the user plan screen with its title hidden
        // and the plan page loaded in its web view.
        list.performItemClick(null, 0, 0);
        Intent plan = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserPlanActivity.class.getName(), plan.getComponent().getClassName());
        Activity userPlan = Robolectric.buildActivity(UserPlanActivity.class, plan).setup().get();
        assertEquals(View.GONE, userPlan.findViewById(R.id.web_title).getVisibility());
        assertEquals("http://stats.example/stats/userPlan.htm",
                shadowOf((WebView) userPlan.findViewById(R.id.info_web)).getLastLoadedUrl());
    }

    @Test
    public void switchDoesNothingWithoutTheService() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Switch improve = switchRow(settings);
        // With no service connected the switch starts off, and toggling only flips the switch.
        assertFalse(improve.isChecked());
        improve.toggle();
        assertTrue(improve.isChecked());
    }
}
