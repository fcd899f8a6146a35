package com.cydalor.viggle;

import android.os.Bundle;

import com.cydalor.viggle.util.ViggleBaseActivity;

/**
 * Class that is responsible for displaying to the user that this device is
 * not supported.
 * 
 */
public class ProcessorNotSupportedActivity extends ViggleBaseActivity {

	/**
	 * Only shows the not-supported layout. There is no other logic or navigation here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processor_not_supported);
	}
}
