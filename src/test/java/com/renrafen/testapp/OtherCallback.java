package com.renrafen.testapp;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.core.intf.IAmbUpListener;

import java.io.InputStream;

/** Its file is mapped to another machine only. */
@AmberUpdate("other.properties")
public class OtherCallback implements IAmbUpListener {

	public void reload(InputStream inputStream) {
		Received.OTHER.add(Received.text(inputStream));
	}
}
