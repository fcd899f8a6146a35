/*
 * Shows the force-upgrade message from BootstrapUtil and blocks back navigation. buttonClicked
 * opens the upgrade URL taken from the intent extra.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.util.BootstrapUtil;

public class ForceUpgradeActivity extends FragmentActivity {

	public static String TAG = "ForceUpgradeActivity";
	
	public static String EXTRA_KEY_UPGRADE_URL = "upgrade_url";
	
	String url;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.force_upgrade);
	
		//set the message
		TextView tv = (TextView) findViewById(R.id.force_upgrade_msg);
		tv.setText(BootstrapUtil.getForceUpgradeMsg());

		
		Intent intent = this.getIntent();
		// url is set only when the extra is present; otherwise it stays null.
		if (intent != null && intent.getStringExtra(EXTRA_KEY_UPGRADE_URL) != null) {
			url = intent.getStringExtra(EXTRA_KEY_UPGRADE_URL);
		}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * It is public and takes a View, the signature a layout android:onClick handler needs.
     */
    public void buttonClicked(View v) {
    	//open the upgrade url
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //disable going back
	@Override
	public void onBackPressed() {
	}
}
