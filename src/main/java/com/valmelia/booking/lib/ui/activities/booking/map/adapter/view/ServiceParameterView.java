/*
 * Builds one table row that shows a service parameter's name and value.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmelia.booking.lib.model.ServiceParameter;

import com.valmelia.booking.lib.R;

public class ServiceParameterView extends TableRow {

    public ServiceParameterView(Context context, ServiceParameter parameter) {
        super(context);
        // Inflating with this as the root attaches the layout's views directly into the row before
        // the two text views are looked up.
        inflate(context, R.layout.v_service_parameter, this);

        TextView name = this.findViewById(R.id.name);
        TextView value = this.findViewById(R.id.value);
        name.setText(parameter.getName());
        value.setText(parameter.getValue());
    }
}
