/*
 * Brand subclass of the shared library screen that points its mobile and library intents at this
 * package's activity classes, so its navigation stays within the brand.
 */
package com.lorlarix.browser.activities;

import android.content.Intent;
import android.os.Bundle;

public class LibraryActivity extends com.quanora.browser.activities.LibraryActivity {

    @Override
    protected Intent createMobileIntent() {
        return new Intent(this, MobileActivity.class);
    }

    @Override
    protected Intent createLibraryIntent() {
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
