/*
 * Bridge for the unserved com.android.support FragmentActivity that the Facebook 4.x SDK's login
 * classes name (LoginLogger, FacebookActivity): the androidx FragmentActivity under the old name.
 */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
