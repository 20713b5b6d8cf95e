/*
 * Tests MainActivity and MyService under Robolectric, with Device setting up the config app, the
 * listed apps and the service run. The activity test reads the services that the shadow
 * application records as started. The readFile test writes lists with Device.write and reads them
 * back through MyService. The start tests install entries written as package:sleep and compare the
 * packages of the activities that Device.start returns.
 */
package com.welmeza.appstarter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStarterTest {

    /**
     * The shadow of this application records the started services that the first test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainActivityStartsMyServiceToOpenOnEveryResume() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup resumes once, so the first pass checks that start; pause().resume() then queues
        // the one the second pass checks.
        for (int resume = 0; resume < 2; resume++) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
            assertEquals("open", intent.getAction());
            activity.pause().resume();
        }
    }

    @Test
    public void readFileReturnsTheListAndRefusesAnyOtherClass() throws Exception {
        List<Object> theList = new ArrayList<>(Arrays.asList(
                new HashMap<>(Map.of("topicText", "com.example.mail", "topicSleep", "100")),
                new HashMap<>(Map.of("topicText", "HomeScreen", "topicSleep", "0"))));
        File file = File.createTempFile("applist", ".txt");
        Device.write(file, theList);
        // Two maps of strings come back equal to what was written.
        assertEquals(theList, new MyService().readFile(file.getPath()));
        theList.add(new Date());
        Device.write(file, theList);
        // One Date in the list is enough for the test to expect InvalidClassException rather than
        // a list.
        assertThrows(InvalidClassException.class, () -> new MyService().readFile(file.getPath()));
    }

    @Test
    public void myServiceShowsTheToastThenStartsTheListInOrder() throws Exception {
        Device.install("com.example.mail:50", "HomeScreen:50", "com.example.maps:0");
        // The consumer does nothing, so the run's progress lines are not printed.
        List<Intent> started = Device.start(line -> { });
        assertEquals(app.getString(R.string.start), ShadowToast.getTextOfLatestToast());
        // HomeScreen gets no launcher activity from Device.install, and its intent carries no
        // package, so it maps to null.
        assertEquals(Arrays.asList("com.example.mail", null, "com.example.maps"), packages(started));
        assertEquals(Intent.ACTION_MAIN, started.get(1).getAction());
        assertTrue(started.get(1).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void myServiceSkipsAnAppWithoutLauncherActivity() throws Exception {
        Device.install("com.example.mail:0", "com.example.plain:0", "com.example.maps:0");
        // Without the launcher filter, com.example.plain has no launcher activity.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.plain", "com.example.plain.Main"));
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), packages(Device.start(line -> { })));
    }

    @Test
    public void myServiceStartsNothingWithoutTheConfigApp() throws Exception {
        // Nothing is installed, so the config app and its list are absent.
        assertTrue(Device.start(line -> { }).isEmpty());
    }

    private static List<String> packages(List<Intent> started) {
        return started.stream().map(Intent::getPackage).collect(Collectors.toList());
    }
}
