// Stand-in for the device under Robolectric, and the start: the config app with its list, the
// listed apps, and Android handing the service intent that MainActivity starts on to MyService.
package com.welmeza.appstarter;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void run() throws Exception {
        String apps = System.getProperty("apps");
        if (apps != null) {
            install(apps.split(" "));
        }
        start(System.out::println);
    }

    public static void install(String... entries) throws Exception {
        ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        File files = new File(Files.createTempDirectory("appstarterconfig").toFile(), "files");
        files.mkdir();
        PackageInfo config = new PackageInfo();
        config.packageName = "com.welmeza.appstarterconfig";
        config.applicationInfo = new ApplicationInfo();
        config.applicationInfo.dataDir = files.getParent();
        manager.installPackage(config);

        ArrayList<HashMap<String, String>> theList = new ArrayList<HashMap<String, String>>();
        for (String entry : entries) {
            String[] parts = entry.split(":");
            HashMap<String, String> point = new HashMap<String, String>();
            point.put("topicText", parts[0]);
            point.put("topicSleep", parts[1]);
            theList.add(point);
            if (!parts[0].equalsIgnoreCase("HomeScreen")) {
                ComponentName main = new ComponentName(parts[0], parts[0] + ".Main");
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                manager.addActivityIfNotPresent(main);
                manager.addIntentFilterForActivity(main, launcher);
            }
        }
        write(new File(files, "applist.txt"), theList);
    }

    public static void write(File file, Object theList) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(theList);
        }
    }

    /** Returns the activities started until MyService stops, oldest first. */
    public static List<Intent> start(Consumer<String> out) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        Throwable[] died = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
        // On a device Android would create the service and call onStartCommand by itself; here the
        // intent that MainActivity started is taken from Robolectric's record of started services
        // and driven by hand with flags 0 and startId 1, so only the first recorded service start
        // reaches MyService.
        MyService service = Robolectric.buildService(MyService.class, app.getNextStartedService()).create().startCommand(0, 1).get();
        List<Intent> started = new ArrayList<Intent>();
        long begin = System.currentTimeMillis();
        CharSequence toast = null;
        boolean done;
        do {
            done = shadowOf(service).isStoppedBySelf() || died[0] != null;
            shadowOf(Looper.getMainLooper()).idle();
            if (toast == null && (toast = ShadowToast.getTextOfLatestToast()) != null) {
                out.accept("toast: " + toast);
            }
            int seen = started.size();
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                started.add(seen, intent); // the newest comes first
            }
            for (Intent intent : started.subList(seen, started.size())) {
                out.accept("+" + (System.currentTimeMillis() - begin) + " ms: "
                        + (intent.hasCategory(Intent.CATEGORY_HOME) ? "home screen " : "") + intent);
            }
            Thread.sleep(10);
        } while (!done);
        if (died[0] != null) {
            throw new AssertionError(died[0]);
        }
        return started;
    }
}
