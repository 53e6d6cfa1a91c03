// Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR that Maven
// cannot use: the screens use nothing beyond android.app.Activity. Kept out of the library jar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
