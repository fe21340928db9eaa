package com.renrafen.testapp;

import com.renrafen.anno.AmberUpdate;

/** Annotated, but no IAmbUpListener: the scan for callbacks passes it over. */
@AmberUpdate("app.properties")
public class NotAListener {
}
