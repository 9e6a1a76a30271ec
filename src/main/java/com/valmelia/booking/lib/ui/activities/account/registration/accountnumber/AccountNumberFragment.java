/*
 * A registration step that collects an account number. newInstance stores the starting number and
 * a top-margin flag in the arguments, and onViewCreated reads them back to prefill the input and,
 * if asked, push the question text down. onViewCreated also takes the listener from
 * registration(). When the keyboard's Next action fires, submitAccountNumber sends the current
 * text to that listener. onResume then focuses the input and opens the keyboard.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFragment;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;

public class AccountNumberFragment extends RegistrationFragment implements AccountNumberView {

    /**
     * Assigned in onViewCreated, so submitAccountNumber needs the view to exist before it runs.
     */
    AccountNumberListener listener;

    private TextView questionText;

    private EditText accountNumberInput;

    /**
     * Both argument keys are read in onViewCreated, so this factory is how the fragment gets a
     * number to prefill and its margin choice.
     */
    public static AccountNumberFragment newInstance(String accountNumber, boolean withTopMargin) {
        AccountNumberFragment fragment = new AccountNumberFragment();
        Bundle args = new Bundle();
        args.putString("account_number", accountNumber);
        args.putBoolean("with_top_margin", withTopMargin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void submitAccountNumber() {
        listener.onAccountNumberEntered(accountNumberInput.getText().toString());
    }

    @Override
    public void showAccountNumber(String accountNumber, String firstPart, String secondPart, String thirdPart, String fourPart) {
        accountNumberInput.setText(accountNumber);
    }

    @Override
    public void showAccountDetails(String accountNumber, String period) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_account_number, container, false);
    }

    @Override
    public void onResume() {
        // onResume comes after onViewCreated in the fragment lifecycle, so accountNumberInput is
        // set by the time it is focused here.
        super.onResume();
        accountNumberInput.requestFocus();
        KeyboardUtils.showKeyboard(requireActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = registration();
        questionText = view.findViewById(R.id.text_question);
        // With the flag set, the question text gets new params: full width, wrapped height, and
        // the registration top-margin dimension as its only margin. Without it, the params from
        // the layout stay as they are.
        if (getArguments().getBoolean("with_top_margin", false)) {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams)params).setMargins(0, (int) getResources().getDimension(R.dimen.dimen_registration_input_top_margin), 0, 0);
            questionText.setLayoutParams(params);
        }
        accountNumberInput = view.findViewById(R.id.edit_account_number);
        accountNumberInput.setText(getArguments().getString("account_number"));
        accountNumberInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        KeyboardUtils.setupInput(accountNumberInput);
        accountNumberInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                submitAccountNumber();
            }
            // Returning true consumes every editor action, not only Next, so no default IME
            // handling runs for this field.
            return true;
        });
    }
}
