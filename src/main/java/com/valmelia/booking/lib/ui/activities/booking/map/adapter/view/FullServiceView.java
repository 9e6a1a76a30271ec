/*
 * Extends the basic service card with a table of service parameters and a progress indicator. bind
 * rebuilds the table from the service each time, and setProgress toggles the indicator on top of
 * the base card's time and error handling.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ServiceParameter;

import com.valmelia.booking.lib.R;

public class FullServiceView extends ServiceView {

    private final View progressView;
    private TableLayout parametersContainer;

    public FullServiceView(Context context, int resId) {
        super(context, resId);
        progressView = findViewById(R.id.progress_view);
        parametersContainer = findViewById(R.id.layout_parameters);
    }

    @Override
    public void bind(BookingService service, boolean active) {
        super.bind(service, active);
        // Old rows are cleared first, so rebinding the view to another service does not append to
        // the previous service's parameters.
        parametersContainer.removeAllViews();
        for (ServiceParameter parameter : service.getServiceParameters()) {
            // Each parameter becomes one full-width ServiceParameterView row.
            // getServiceParameters() must not return null, or the loop throws.
            parametersContainer.addView(new ServiceParameterView(getContext(), parameter), new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setProgress(boolean progress) {
        super.setProgress(progress);
        // The base class switches the time and error views; this adds the spinner shown only while
        // progress is true.
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
    }
}
