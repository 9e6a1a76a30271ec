/*
 * Map screens extend BaseActivity, adding only a bottomView field for subclasses to set.
 */
package booking.app.core.common.ui.base;

import android.view.View;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * A screen over a map: its toolbar over the map, and the view at its bottom edge.
 */
public class BaseMapActivity extends BaseActivity {

    protected View bottomView;
}
