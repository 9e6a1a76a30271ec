package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmelia.booking.lib.model.ServiceParameter;

import app.booking.android.core.ResId;
import app.booking.android.core.ResLayout;

/**
 * A single table row showing a service parameter's name and value.
 */
public class ServiceParameterView extends TableRow {

    public ServiceParameterView(Context context, ServiceParameter parameter) {
        super(context);
        inflate(context, ResLayout.v_service_parameter, this);

        TextView name = (TextView) this.findViewById(ResId.name);
        TextView value = (TextView) this.findViewById(ResId.value);
        name.setText(parameter.getName());
        value.setText(parameter.getValue());
    }
}
