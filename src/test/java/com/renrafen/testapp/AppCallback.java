/*
 * Queues each app.properties update it is handed, as UTF-8 text, for the tests to take in order.
 */
package com.renrafen.testapp;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.core.intf.IAmbUpListener;

import java.io.InputStream;

@AmberUpdate("app.properties")
public class AppCallback implements IAmbUpListener {

	public void reload(InputStream inputStream) {
		Received.APP.add(Received.text(inputStream));
	}
}
