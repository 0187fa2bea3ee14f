/*
 * Subclasses only name a layout, and it is set before any subclass code that follows
 * super.onCreate.
 */
package r4u2.avtb.bukk.splash;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId runs inside super.onCreate, so it must not depend on fields a subclass sets
        // later in its own onCreate.
        setContentView(getLayoutId());
    }
}
