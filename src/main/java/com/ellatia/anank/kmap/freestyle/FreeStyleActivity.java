/*
 * Shows the free-style screen from its layout and adds FLAG_KEEP_SCREEN_ON so the display stays on
 * while the screen is open.
 */
package com.ellatia.anank.kmap.freestyle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ellatia.anank.kmap.R;

public class FreeStyleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_style);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
