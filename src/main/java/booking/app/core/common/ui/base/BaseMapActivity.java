package booking.app.core.common.ui.base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * A screen over a map: its toolbar (with or without the back arrow) over the map, and the view
 * at its bottom edge.
 */
public class BaseMapActivity extends BaseActivity {

    protected View bottomView;

    protected void configureToolbar(boolean hasBackButton, String title) {
        configureToolbar();
        toolbar.setTitle(title);
        if (!hasBackButton) {
            toolbar.getToolbar().setNavigationIcon(null);
        }
    }

    public void showDialog(DialogFragment dialog) {
        showDialog(dialog, dialog.getClass().getName());
    }
}
