// Stand-in for the support library's AppCompatActivity (appcompat-v7 is served by no registry
// here): a plain framework Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity
{
}
