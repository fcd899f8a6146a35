package com.cydalor.viggle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that stores the intent it was started with and finishes
 * immediately, so the intent data can be picked up by the Viggle activity in
 * Viggle's task.
 *
 */
public class ReturnToViggleTaskActivity extends Activity {
    /**
     * Static, so it is shared across instances and holds only the latest intent until it is read.
     */
    private static Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        finish();
    }

    public static Intent getTwitterIntent() {
    	// Read-and-clear: each stored intent is returned once, and later calls give null until
    	// this activity starts again.
    	Intent retIntent = intent;
    	intent = null;
    	
        return retIntent;
    }
    
    public static void clearIntent() {
    	intent = null;
    }
}
