/*
 * Reads a serialized list of app entries from the files directory of the
 * com.welmeza.appstarterconfig package and launches them in order, each after its wait. Each
 * intent is handled on the IntentService worker thread, so sleeping there doesn't block the UI,
 * and the Handler from onCreate posts the start toast back to the main thread. readFile admits
 * only ArrayList, HashMap and String classes. Each entry names a package or "HomeScreen" plus a
 * wait in milliseconds.
 */
package com.welmeza.appstarter;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

public class MyService extends IntentService {
    private static final String TAG = "MyService";
    /**
     * Bound to the main thread because onCreate runs there.
     */
    Handler mHandler;

    public MyService() {
        super("MyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @TargetApi(19)
    public ArrayList<HashMap<String, String>> readFile(String FILENAME) throws ClassNotFoundException, IOException {
        try (
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(FILENAME)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Any other class name stops the read with InvalidClassException before
                        // that class is loaded, for example a LinkedList in the stream.
                        String name = desc.getName();
                        if (!name.equals(ArrayList.class.getName())
                                && !name.equals(HashMap.class.getName())
                                && !name.equals(String.class.getName())) {
                            throw new InvalidClassException(name, "Unexpected class in app list");
                        }
                        return super.resolveClass(desc);
                    }
                }
        ) {
            return (ArrayList<HashMap<String, String>>) ois.readObject();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Received an intent: " + intent);
        Log.d(TAG, "Received an action: " + intent.getAction());
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyService.this, R.string.start, Toast.LENGTH_LONG).show();
            }
        });
        
        ArrayList<HashMap<String, String>> theList;

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Without the config package installed there is no data directory to read, so the
            // intent is dropped after logging.
            info = manager.getPackageInfo(
                    "com.welmeza.appstarterconfig", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String dataDir = info.applicationInfo.dataDir;


        try {
            String FILENAME = dataDir + "/files/applist.txt";
            theList = readFile(FILENAME);
            for (HashMap<String, String> point : theList) {
                String pointText = point.get("topicText"); // name of the app / HomeScreen
                String pointSleep = point.get("topicSleep"); // Number of milliseconds to wait before starting the app
                // Delays are relative to the previous launch: entries with waits 1000 and 3000
                // start the second app about 4000 ms after the list is read.
                long millis = Long.parseLong(pointSleep);

                // Matching ignores case, so "homescreen" also sends the home intent instead of
                // being looked up as a package.
                if (pointText.equalsIgnoreCase("HomeScreen")) {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    //FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                    i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(i);
                } else {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Returns null when the package is not installed or has no launcher activity,
                    // and such entries are skipped without stopping the loop.
                    Intent intentApp = manager.getLaunchIntentForPackage(pointText);

                    if (intentApp != null) {
                        startActivity(intentApp);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing or unreadable file, or one holding other classes, ends the run here before
            // any app is launched.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
