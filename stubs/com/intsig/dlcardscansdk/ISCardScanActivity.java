/*
 * Stand-in for the ID-card scanner SDK's scan screen (com.intsig.dlcardscansdk). There is no
 * scanner device or recognition engine here, so the screen scans nothing: it closes at once with
 * RESULT_CANCELED and no data, which the caller treats as a cancelled scan.
 */
package com.intsig.dlcardscansdk;

import android.app.Activity;
import android.os.Bundle;

public class ISCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
