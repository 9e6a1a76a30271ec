/*
 * Draws one service card from a layout chosen by the caller: name, description, vehicle icon,
 * response time and an unavailable marker. Whether the time or the marker is visible depends on
 * the last calls to setActive, setError, setProgress and setResponseTime, with the error flag
 * remembered between them. The icon-holder background follows the active or error state unless a
 * subclass clears withColor.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.VehicleTypeIcon;

import com.valmelia.booking.lib.R;

public class ServiceView extends FrameLayout implements IServiceView {

    protected TextView responseTime;
    protected View errorView;
    protected ImageView iconService;
    /**
     * Subclasses clear this to stop setIconHolderActive from changing the holder background.
     */
    protected boolean withColor = true;
    private TextView serviceName;
    private TextView serviceDescription;
    private ViewGroup iconHolder;
    /**
     * Remembered so that setProgress and setResponseTime keep the unavailable marker instead of
     * showing a time.
     */
    private boolean error;

    public ServiceView(Context context, int resId) {
        super(context);
        inflate(context, resId, this);
        // Name and description may be missing from the layout, because bind checks them for null.
        // The time, icon holder, error and icon views are used without checks, so every layout
        // must contain them.
        serviceName = findViewById(R.id.name);
        serviceDescription = findViewById(R.id.description);
        responseTime = findViewById(R.id.time);
        iconHolder = findViewById(R.id.icon_holder);
        errorView = findViewById(R.id.unavailable);
        iconService = findViewById(R.id.icon_service);
    }

    private int getServiceIcon(VehicleTypeIcon vehicleTypeIcon) {
        // A null icon type, like any enum constant without a case below, falls back to ic_estate.
        if (vehicleTypeIcon == null) {
            return R.drawable.ic_estate;
        }
        switch (vehicleTypeIcon) {
            case SALOON:
                return R.drawable.ic_saloon;
            case BIKE:
                return R.drawable.ic_bike;
            case ESTATE:
                return R.drawable.ic_estate;
            case EXECUTIVE:
                return R.drawable.ic_lux;
            case ECO:
                return R.drawable.ic_green_car;
            case MPV:
                return R.drawable.ic_mpv;
            case PUSH_BIKE:
                return R.drawable.ic_push_bike;
            case VAN:
                return R.drawable.ic_van;
        }
        return R.drawable.ic_estate;
    }

    @Override
    public void bind(BookingService service, boolean active) {
        if (serviceName != null) {
            serviceName.setText(service.getFilteredServiceName());
        }
        if (serviceDescription != null) {
            serviceDescription.setText(service.getDescription());
        }
        iconService.setImageResource(getServiceIcon(service.getVehicleTypeIcon()));
        // setActive runs last, so binding an inactive service hides both the time and the error
        // marker.
        setActive(active);
    }

    @Override
    public void setActive(boolean isActive) {
        setIconHolderActive(isActive);
        // Only the inactive case changes visibility; becoming active leaves both views as they
        // were for later calls to reveal.
        if (!isActive) {
            responseTime.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setError(boolean isError) {
        this.error = isError;
        responseTime.setVisibility(isError ? View.GONE : View.VISIBLE);
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        // An error paints the holder with the error colour, and clearing it restores the normal
        // one. Example: setError(true) hides the time, shows the marker and uses
        // color_service_icon_holder_error.
        setIconHolderActive(!isError);
    }


    public void setIconHolderActive(boolean active) {
        if (withColor) {
            iconHolder.setBackgroundColor(ContextCompat.getColor(getContext(),
                    active ? R.color.color_service_icon_holder : R.color.color_service_icon_holder_error));
        }
    }

    @Override
    public void setProgress(boolean progress) {
        // Example: progress=true hides both views. With progress=false and error=true, only the
        // marker shows. With both false, only the time shows.
        errorView.setVisibility(!progress && this.error ? View.VISIBLE : View.GONE);
        responseTime.setVisibility(progress || this.error ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setResponseTime(String response) {
        // While in error the text is left unchanged, so a later setError(false) shows whatever
        // text the view held before.
        if (!error) {
            responseTime.setText(response);
            responseTime.setVisibility(View.VISIBLE);
        }
    }
}
