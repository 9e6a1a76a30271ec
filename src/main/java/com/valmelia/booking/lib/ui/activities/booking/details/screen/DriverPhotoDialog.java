/*
 * A dialog that shows the driver's photo full size from encoded image bytes, and closes when the
 * photo is tapped.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment;

/**
 * The driver's photo, large; a tap closes it.
 */
public class DriverPhotoDialog extends BaseDialogFragment {

    /**
     * The bytes go into the fragment arguments, so the dialog can be rebuilt from them if the
     * fragment is recreated.
     */
    public static DriverPhotoDialog newInstance(byte[] photo) {
        Bundle arguments = new Bundle();
        arguments.putByteArray("photo", photo);
        DriverPhotoDialog dialog = new DriverPhotoDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        byte[] photo = requireArguments().getByteArray("photo");
        ImageView image = new ImageView(inflater.getContext());
        // The photo must be non-null. If the bytes do not decode, decodeByteArray returns null and
        // the image stays empty.
        image.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        image.setOnClickListener(v -> dismissDialog());
        return image;
    }
}
