/*
 * Shows an error dialog whose message comes from the given options or from a BookingException,
 * with an optional call button, any number of caller-defined positive and negative buttons, and a
 * close button. newInstance stores the DialogOptions in the arguments and the listener in a field.
 * onCreateView binds the views and the close click, then onViewCreated reads the options, loads
 * the font and builds the buttons. Each click is reported through Listener.onResult as an integer:
 * -1 for close, -2 for call, and otherwise the button's own click code.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.booking.core.common.ServerSettings;
import com.valmelia.booking.lib.R;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;
import com.valmelia.booking.lib.utils.views.ViewExtensionsKt;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import org.apache.commons.collections4.CollectionUtils;

public class CommunicationErrorDialog extends BaseDialogFragment {

    private TextView messageView;
    private ViewGroup buttonContainer;
    private ViewGroup negativeButtonContainer;
    /**
     * Computed once in onViewCreated from the options and isCallAvailable.
     */
    private boolean showCallButton;
    /**
     * Must be loaded before addButton runs, because every added button takes this font.
     */
    private Typeface typeface;
    /**
     * Held only in this field, not in the arguments; each use checks it for null.
     */
    private CommunicationErrorDialog.Listener listener;
    private View closeButton;

    /**
     * Builds a StateButton styled by wrapping the activity in a theme wrapper for the given style,
     * appends it to root, and forwards its clicks to onClickListener, with the button itself as
     * the view. The clicks are bound to the fragment lifecycle. Buttons appear in the order this
     * is called.
     */
    private void addButton(String message, ViewGroup root, int style, View.OnClickListener onClickListener) {
        StateButton button = new StateButton(new androidx.appcompat.view.ContextThemeWrapper(getActivity(), style), null, 0);
        CalligraphyUtils.applyFontToTextView(button, typeface);
        button.setText(message);
        root.addView(button);
        RxView.clicks(button).compose(lifecycleTransformer()).subscribe(aVoid -> onClickListener.onClick(button));
    }

    /**
     * A non-blank custom message wins, so a message of only spaces falls through. Otherwise the
     * resolver's message for the exception is used, and with neither the text is left empty.
     */
    private String getMessage(String customMessage, BookingException bookingException) {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(customMessage)) {
            return customMessage;
        } else if (bookingException != null) {
            return new BookingErrorResolver().getErrorMessage(bookingException);
        } else {
            return "";
        }
    }

    /**
     * Returns true only when there is an exception and the server setting is on, and at least one
     * of three tests passes: a non-empty code list with a callable code, a callable original type,
     * or a callable custom message. The setting defaults to false when it is absent.
     */
    private boolean isCallAvailable(BookingException bookingException) {
        if (bookingException == null) {
            return false;
        }

        boolean callUsEnabled = ServerSettings.getInstance().getBoolean("property_call_us_for_prebooked_service_not_available", false);

        // The && ties the setting to the whole three-way ||. The codes list is checked for
        // emptiness before getCode is consulted.
        if (callUsEnabled && ((CollectionUtils.isNotEmpty(bookingException.getCodes()) && BookingException.isCodeCallable(bookingException.getCode()))
                || BookingException.isTypeCallable(bookingException.getOriginalType())
                || BookingException.isMessageCallable(bookingException.getCustomErrorMessage()))) {
            return true;
        }
        return false;
    }

    /**
     * Options travel in the arguments bundle, so DialogOptions must be Serializable; the listener
     * is only held in a field.
     */
    public static CommunicationErrorDialog newInstance(DialogOptions options, CommunicationErrorDialog.Listener listener) {
        Bundle args = new Bundle();
        args.putSerializable("arg_options", options);

        CommunicationErrorDialog communicationErrorDialog = new CommunicationErrorDialog();
        communicationErrorDialog.setArguments(args);
        communicationErrorDialog.listener = listener;
        return communicationErrorDialog;
    }

    private void injectViews(View root) {
        toolbar = (EchoToolbar) root.findViewById(R.id.toolbar);
        messageView = root.findViewById(R.id.message);
        buttonContainer = root.findViewById(R.id.button_container);
        negativeButtonContainer = root.findViewById(R.id.negative_button_container);
        closeButton = root.findViewById(R.id.close_button);
        // Close reports -1 to the listener before dismissDialog runs.
        RxView.clicks(closeButton).compose(ClickTransformers.throttleClicks())
                .subscribe(v -> {
                    if (listener != null) {
                        listener.onResult(-1);
                    }
                    dismissDialog();
                });
    }

    public void setListener(CommunicationErrorDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_communication_error_dialog, container, false);
        injectViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogOptions options = (DialogOptions) getArguments().getSerializable("arg_options");

        BookingException exception = options.getException();

        messageView.setText(getMessage(options.getMessage(), exception));

        // Loaded here, before the buttons below are added, because addButton applies it to each
        // one.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/realist_semilight.otf");

        // Example: options without the call flag still yield true when the server setting is on
        // and the exception has a callable type.
        showCallButton = options.isCallButtonVisible() || isCallAvailable(exception);

        // The call button also needs the callUsVisible resource flag. It is added before the
        // configured buttons, so it leads buttonContainer.
        if (showCallButton && getResources().getBoolean(R.bool.callUsVisible)) {
            addButton(getString(R.string.button_call_us), buttonContainer, R.style.EchoDialogButton, v -> {
                    // -2 is reported only when the device can call, otherwise only a toast
                    // appears. The call button does not dismiss the dialog.
                    if (!KeyboardUtils.canMakeCall(v.getContext())) {
                        Toast.makeText(getContext(), getString(R.string.error_on_call), Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            listener.onResult(-2);
                        }
                    }
            });
        }

        // Each configured button goes to the positive or negative container with the matching
        // style. It reports its own click code and then dismisses, unlike the call button.
        for (ButtonItem button : options.getButtons()) {
            addButton(button.getText(), button.getPositive() ? buttonContainer : negativeButtonContainer,
                    button.getPositive() ? R.style.EchoDialogButton : R.style.EchoDialogButton_Negative,
                    v -> {
                        if (listener != null) {
                            listener.onResult(button.getOnClickCode());
                        }
                        dismissDialog();
                    });
        }

        // INVISIBLE rather than GONE keeps the close button's space in the layout.
        closeButton.setVisibility(options.getCloseButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        // showCallButton alone keeps this container visible, regardless of the
        // R.bool.callUsVisible check.
        buttonContainer.setVisibility(buttonContainer.getChildCount() > 0 || showCallButton ? View.VISIBLE : View.GONE);
        // An empty negative container is removed from the layout.
        negativeButtonContainer.setVisibility(negativeButtonContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        toolbar.setTitle(options.getTitle());
        // Removes the toolbar navigation icon; closing goes through closeButton.
        toolbar.clearNavigationIcon();
    }

    @Override
    protected void setupInsets(View view) {
        // When the toolbar was found, it handles the insets; otherwise the root view is padded at
        // the top by the status bar height. In both cases the bottom view is padded by the display
        // cutout's bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (toolbar != null) {
                toolbar.applyWindowInsets(insets, v);
            } else {
                ViewExtensionsKt.setPaddingTop(view, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
            }
            ViewExtensionsKt.setPaddingBottom(bottomView, insets.getInsets(WindowInsetsCompat.Type.displayCutout()).bottom);
            return insets;
        });
    }

    /**
     * Receives one result per click: -1 for close, -2 for call when the device can call, and
     * otherwise a ButtonItem's click code.
     */
    public interface Listener {
        void onResult(int result);
    }

}
