/*
 * Displays the fixed activity_test_info layout and has no behaviour beyond inflating it.
 */
package tests.aafaq.com.aaafaqtests;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_info);
    }
}
