package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.landevik.rudder.R;

/**
 * Lets the user edit the circle name and hands it back to the caller.
 */
public class CircleSettingCircleNameActivity extends BaseActivity {
    private EditText circleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting_circle_name);
        circleName = (EditText) findViewById(R.id.circle_setting_circle_name_edit);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras can be absent. The field is prefilled only with a non-empty name.
        if (bundle != null) {
            String name = bundle.getString("circleName");

            if (!TextUtils.isEmpty(name)) {
                circleName.setText(name);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_circle_setting_circle_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void circleSettingCircleNameBackBtnOnClick(View v) {
        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * An empty name is ignored and the screen stays open. A non-empty name is returned under
     * "circleName" with result code 1, not RESULT_OK, so callers must check for 1.
     */
    public void circleSettingCircleNameFinishBtnOnClick(View v) {
        String circleNameString = circleName.getText().toString();
        if (!TextUtils.isEmpty(circleNameString)) {
            Intent intent = getIntent();
            intent.putExtra("circleName", circleNameString);
            setResult(1, intent);
            finish();
        }
    }
}
