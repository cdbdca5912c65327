/*
 * Declares an Activity subclass with no members, relying only on inherited platform behavior.
 */
package com.vx.ui.more;

import android.app.Activity;

public class HelpAcivity extends Activity {

}
