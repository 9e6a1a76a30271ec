/*
 * Hosts two login forms, personal at position 0 and business at position 1, in a SwitchViewPager.
 * Intent extras decide whether the tabs are shown and which form opens first. Each form reports
 * edits through broadcastFieldChange, which pushes the value into the other form so both forms
 * hold the same account number, email and password. Errors are shown as a CommunicationErrorDialog
 * added over the content with the tag "dialog_". Back press dismisses that dialog before leaving
 * the screen. openHome replaces the whole task with the main screen.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.adapters.FragmentsPagerAdapter;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;
import booking.client.app.core.error.ErrorView;
import com.valmelia.booking.lib.ui.activities.ProgressView;
import app.booking.lib.core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AuthActivity extends BaseActivity implements ErrorView, LoginFormFragment.AuthFieldListener, ProgressView {

    private TabLayout tabLayout;
    private AuthPagerAdapter pagerAdapter;
    private boolean showTabs;
    private SwitchViewPager viewPager;
    private boolean businessAccount;

    /**
     * Shows the tabs and leaves businessAccount false, so the personal form opens first.
     */
    public static Intent intent(Context from) {
        return createIntent(from, true, false);
    }

    /**
     * Relies on showTabs and businessAccount, so onCreate reads the extras before calling this.
     */
    private void initViews() {
        toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (SwitchViewPager) findViewById(R.id.pager);
        pagerAdapter = new AuthPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        if (showTabs) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    // Marks the form as selected. The form only reads this flag in onViewCreated,
                    // where it focuses the password field and shows the keyboard.
                    pagerAdapter.getFragment(tab.getPosition()).setTabSelected(true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Hides the keyboard and drops focus when leaving a tab, so the keyboard does
                    // not stay up over the other form.
                    KeyboardUtils.hideKeyboard(AuthActivity.this);
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
            });
        } else {
            // Without tabs, paging is disabled so the user stays on the starting form. The up
            // arrow is set again after the toolbar is installed below.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            viewPager.setPagingEnabled(false);
            tabLayout.setVisibility(View.GONE);
            tabLayout.setActivated(false);
        }
        // Installs the custom toolbar as the action bar. The action bar title is cleared so that
        // only the toolbar's own title is shown.
        setSupportActionBar(toolbar.getToolbar());

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getString(R.string.title_login_screen));

        // The business form sits at page 1.
        if (businessAccount)
            viewPager.setCurrentItem(1);
    }

    /**
     * The "tabs" and "business" extras are read back in onCreate.
     */
    public static Intent createIntent(Context from, boolean showTabs, boolean businessAccount) {
        return new Intent(from, AuthActivity.class).putExtra("tabs", showTabs).putExtra("business", businessAccount);
    }

    /**
     * The "account_number" and "email" extras prefill both forms through AuthPagerAdapter.
     */
    public static Intent createIntentWithAccount(Context from, boolean showTabs, boolean businessAccount, String accountNumber, String email) {
        return createIntent(from, showTabs, businessAccount).putExtra("account_number", accountNumber).putExtra("email", email);
    }

    /**
     * The fragment is added over the whole content and pushed on the back stack. The "dialog_" tag
     * is how onBackPressed finds it again.
     */
    public void showDialogFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, fragment, "dialog_");
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseDialogFragment dialog = (CommunicationErrorDialog) getSupportFragmentManager().findFragmentByTag("dialog_");
        // When a dialog is open, back closes only the dialog and brings the keyboard back for the
        // form underneath.
        if (dialog != null) {
            dialog.dismissDialog();
            KeyboardUtils.showKeyboard(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_auth);
        // Both extras default to true, so an intent with no extras shows the tabs and opens on the
        // business form.
        showTabs = getIntent().getBooleanExtra("tabs", true);
        businessAccount = getIntent().getBooleanExtra("business", true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
    }

    @Override
    public void broadcastFieldChange(int senderPosition, String field, Object value) {
        for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
            if (senderPosition != i)
                pagerAdapter.getFragments().get(i).updateField(field, value);
        }
    }

    public void openHome() {
        // The new-task and clear-task flags remove this screen from history, so back from the main
        // screen does not return to login.
        startActivity(navigationManager.createMainIntent(this, false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void showError(BookingException exception) {
        KeyboardUtils.hideKeyboard(this);
        // Whichever dialog button is pressed, the keyboard is shown again afterwards.
        showDialogFragment(CommunicationErrorDialog.newInstance(
                DialogOptions.create().setException(exception).setCallButtonVisible(true).setTitle(getString(R.string.title_login_screen)),
                which -> KeyboardUtils.showKeyboard(this)
        ));
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Both forms are created eagerly, with tab positions 0 and 1 matching their pages, so
     * broadcastFieldChange can reach them before their views exist.
     */
    public class AuthPagerAdapter extends FragmentsPagerAdapter<LoginFormFragment> {

        List<LoginFormFragment> fragments;

        public AuthPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            fragments = new ArrayList<>();
            fragments.add(LoginFormFragment.newInstance(LoginFormFragment.PRIVATE_PROFILE_CODE, 0, getIntent().getStringExtra("account_number"), getIntent().getStringExtra("email")));
            fragments.add(LoginFormFragment.newInstance(LoginFormFragment.BUSINESS_PROFILE_CODE, 1, getIntent().getStringExtra("account_number"), getIntent().getStringExtra("email")));
        }

        public List<LoginFormFragment> getFragments() {
            return fragments;
        }

        @Override
        public LoginFormFragment getFragment(int position) {
            return fragments.get(position);
        }

        /** After a recreation the pager shows the restored forms: they replace the new ones here. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments.set(position, (LoginFormFragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, matching the two forms in the list.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the personal title and any other position gets the business title.
            return getString(position == 0 ? R.string.auth_tab_title_personal : R.string.auth_tab_title_business);
        }

    }
}
