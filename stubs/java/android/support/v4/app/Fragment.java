/*
 * Bridge for the unserved com.android.support Fragment that the Facebook 4.x SDK names in its
 * LoginManager overloads (logInWith...Permissions(Fragment, ..)): the androidx Fragment under the
 * old name, so the SDK's classes resolve. The app itself logs in from Activities.
 */
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
