/*
 * Initializes the Testin agent once per process, as the application is created.
 */
package com.pelvolix.ksbsender;

import android.app.Application;

import com.testin.agent.TestinAgent;

public class SenderApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		TestinAgent.init(this);
	}
}
