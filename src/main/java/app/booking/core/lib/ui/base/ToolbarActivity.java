/*
 * Lets code reach a host's toolbar without knowing its activity class.
 */
package app.booking.core.lib.ui.base;

import com.valmelia.booking.lib.ui.view.EchoToolbar;

/**
 * An activity that may show an EchoToolbar; null when it has none.
 */
public interface ToolbarActivity {

    EchoToolbar getToolbar();
}
