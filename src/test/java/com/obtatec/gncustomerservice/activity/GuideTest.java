/*
 * Tests the guide, manual and answer screens and where their content comes from. Device files go
 * under etc/GN_CustomerService in the system root directory; deviceFile records each file and each
 * directory it creates, and removeDeviceFiles deletes them innermost first after every test, so no
 * test sees another's files. pages makes the pager attach all its pages and returns them left to
 * right, and manualUrls and answerPage read from that. The tests cover tab and pager sync, item
 * taps, manual pages from assets or from the device, model-dependent answers, and device question
 * data with its fallback.
 */
package com.obtatec.gncustomerservice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.gncustomerservice.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * The folder the screens read device content from, as the expected file URLs built from this
     * path below show.
     */
    private static final File DEVICE_DIR =
            new File(Environment.getRootDirectory(), "etc/GN_CustomerService");
    private final List<File> mDeviceFiles = new ArrayList<File>();

    @After
    public void removeDeviceFiles() {
        // Reversed so each file and directory is deleted before its parent; File.delete does
        // nothing to a directory that is not empty.
        Collections.reverse(mDeviceFiles);
        for (File f : mDeviceFiles) {
            f.delete();
        }
    }

    private void deviceFile(String path, String text) throws IOException {
        File file = new File(DEVICE_DIR, path);
        List<File> newDirs = new ArrayList<File>();
        // Walks up to the first directory that exists, inserting at index 0 so the list runs
        // outermost first; for assets/contact/1.html with only the system root present it gives
        // etc, GN_CustomerService, assets, contact.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            newDirs.add(0, dir);
        }
        mDeviceFiles.addAll(newDirs);
        // mkdirs runs after the walk, so the list holds only directories this test made and leaves
        // existing ones in place.
        file.getParentFile().mkdirs();
        mDeviceFiles.add(file);
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /** The pager's pages in order, with every page laid out. */
    private static List<View> pages(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.context);
        // A limit of 20 keeps every page of these pagers attached, so getChildCount sees them all
        // once idle has run the layout.
        pager.setOffscreenPageLimit(20);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // Sorted by left edge because the pager's child order need not match page order.
        Collections.sort(pages, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getLeft() - b.getLeft();
            }
        });
        return pages;
    }

    private static List<String> manualUrls(int gridPosition) {
        Intent intent = new Intent().putExtra("grid_position", gridPosition);
        Activity manual = Robolectric.buildActivity(ManualActivity.class, intent).setup().get();
        List<String> urls = new ArrayList<String>();
        for (View page : pages(manual)) {
            // Every manual page is expected to be a WebView; any other view fails the cast.
            urls.add(shadowOf((WebView) page).getLastLoadedUrl());
        }
        return urls;
    }

    @Test
    public void tabsFollowThePagerAndTapsOpenManualAndAnswer() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.context);

        // Checks both directions: selecting a tab moves the pager, and moving the pager selects
        // the tab.
        guide.getActionBar().selectTab(guide.getActionBar().getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, guide.getActionBar().getSelectedNavigationIndex());

        GridView grid = (GridView) guide.findViewById(R.id.manual_grid);
        // 14 manual entries; the tapped position goes out unchanged as grid_position.
        assertEquals(14, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 0);
        Intent manual = shadowOf(guide).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(4, manual.getIntExtra("grid_position", -1));

        ListView list = (ListView) guide.findViewById(R.id.question_list);
        View row = list.getAdapter().getView(0, null, list);
        // Rows number the questions from 1, so row 0 shows "1." before the first question.
        assertEquals("1." + array(R.array.question)[0],
                ((TextView) row.findViewById(R.id.question_tv)).getText().toString());
        // The tapped position goes out as list_position.
        list.performItemClick(row, 2, 0);
        Intent answer = shadowOf(guide).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(2, answer.getIntExtra("list_position", -1));
    }

    @Test
    public void manualPagesComeFromAppAssets() {
        assertEquals(Arrays.asList("file:///android_asset/contact/1.html",
                "file:///android_asset/contact/2.html"), manualUrls(0));
        // Position 12 depends on the system property ro.gn.music.srs: unset gives music_setting,
        // "yes" gives music, read afresh for each new screen.
        assertEquals("file:///android_asset/music_setting/1.html", manualUrls(12).get(0));
        ShadowSystemProperties.override("ro.gn.music.srs", "yes");
        assertEquals("file:///android_asset/music/1.html", manualUrls(12).get(0));
    }

    @Test
    public void manualPagesComeFromTheDeviceWhenItHasThreeTopics() throws IOException {
        deviceFile("assets/contact/1.html", "<p>one</p>");
        deviceFile("assets/contact/2.html", "<p>two</p>");
        deviceFile("assets/contact/3.html", "<p>three</p>");
        deviceFile("assets/phone/1.html", "<p>phone</p>");
        String root = "file:///" + DEVICE_DIR.getPath() + "/assets/contact/";
        // Two entries are not enough: the app's own pages show.
        assertEquals("file:///android_asset/contact/1.html", manualUrls(0).get(0));

        // A third topic folder turns it over: every contact page now comes from the device, in
        // file-name order, including a third page the assets did not have.
        deviceFile("assets/dial/1.html", "<p>dial</p>");
        assertEquals(Arrays.asList(root + "1.html", root + "2.html", root + "3.html"),
                manualUrls(0));
    }

    private static String[] answerPage(Activity answer, int position) {
        View page = pages(answer).get(position);
        return new String[] {
            ((TextView) page.findViewById(R.id.item_q)).getText().toString(),
            ((TextView) page.findViewById(R.id.item_a)).getText().toString() };
    }

    @Test
    public void answersOpenAtTheTappedQuestion() {
        Intent intent = new Intent().putExtra("list_position", 2);
        Activity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // The pager opens at the position passed as list_position.
        assertEquals(2, ((ViewPager) answer.findViewById(R.id.context)).getCurrentItem());
        String q = answer.getString(R.string.question);
        // The question is shown after the R.string.question text, and the answer is trimmed.
        assertEquals(Arrays.asList(q + array(R.array.question)[2], array(R.array.answer)[2].trim()),
                Arrays.asList(answerPage(answer, 2)));

        // With the build model changed, the answer comes from the answer_new array instead.
        ShadowBuild.setModel("GN878");
        answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        assertEquals(array(R.array.answer_new)[2], answerPage(answer, 2)[1]);
    }

    @Test
    public void deviceQuestionDataReplacesTheBundledQuestions() throws IOException {
        // Answers are trimmed, "  Device answer. " becoming "Device answer.", and an empty answer
        // element is shown as "empty".
        deviceFile("question_data.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n"
                + "  <item><question>Device question?</question><answer>  Device answer. </answer></item>\n"
                + "  <item><question>No answer?</question><answer/></item>\n</data>\n");
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.question_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1.Device question?", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.question_tv)).getText().toString());

        // No list_position is passed, so page 0 is read.
        Activity answer = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        String q = answer.getString(R.string.question);
        assertEquals(Arrays.asList(q + "Device question?", "Device answer."),
                Arrays.asList(answerPage(answer, 0)));
        assertEquals("empty", answerPage(answer, 1)[1]);
    }

    @Test
    public void unreadableDeviceQuestionDataFallsBackToTheBundledQuestions() throws IOException {
        // Cut-off XML cannot be parsed, so the bundled arrays are used in full.
        deviceFile("question_data.xml", "<data><item><question>Cut off");
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.question_list);
        assertEquals(array(R.array.question).length, list.getAdapter().getCount());

        Activity answer = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        assertEquals(array(R.array.answer)[0].trim(), answerPage(answer, 0)[1]);
    }
}
