/*
 * Each resume sends an intent with action "open" to MyService, which then launches the apps listed
 * in its configuration.
 */
package com.welmeza.appstarter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

    private Intent mServiceIntent;

  	@Override
    protected void onResume (){

        super.onResume();

        mServiceIntent = new Intent(this,MyService.class);
        mServiceIntent.setAction("open");
        // Returning to this activity therefore starts the sequence again.
        startService(mServiceIntent);

     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
