package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valmelia.booking.lib.utils.views.ViewExtensionsKt;

import com.valmelia.booking.lib.R;

public class EchoToolbar extends FrameLayout {

    private Toolbar toolbar;
    private TextView titleView;
    private AttributeSet attributeSet;

    public EchoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributeSet = attrs;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EchoToolbar, 0, 0);
        // With attachToRoot true the returned view is this layout, so the lookups search its
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.v_echo_toolbar, this, true);
        titleView = view.findViewById(R.id.toolbar_title);
        toolbar = view.findViewById(R.id.toolbar_top);
        // Must come before applyArrowColor, which tints the icon that is already set.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        applyTextColor(context, a);
        applyArrowColor(context, a);
        a.recycle();
    }

    public void applyArrowColor(Context context, TypedArray a) {
        int arrowColor = a.getColor(R.styleable.EchoToolbar_arrowColor, ContextCompat.getColor(context, R.color.color_toolbar_arrow));
        // A resolved colour of 0 leaves the icon untinted.
        if (arrowColor != 0) {
            setIconColor(arrowColor);
        }
    }

    public void applyTextColor(Context context, TypedArray a) {
        int titleColor = a.getColor(R.styleable.EchoToolbar_textColor, ContextCompat.getColor(context, R.color.textPrimary));
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
    }

    public void clearNavigationIcon() {
        toolbar.setNavigationIcon(null);
    }

    public WindowInsetsCompat applyWindowInsets(WindowInsetsCompat windowInsets, View containerView) {
        // topInset becomes both top padding and extra height, so the bar keeps toolbar_height
        // below the inset. For example, 56 px plus a 24 px inset gives 80 px with 24 px of
        // padding.
        int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        boolean isNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Insets notchSafeAreaInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // isNotch holds only on Q and later, and only when all four fields are nonzero. The
            // insets are then returned as given instead of passing through ViewCompat.c0 on the
            // container.
            if (notchSafeAreaInsets.bottom != 0 &&
                    notchSafeAreaInsets.right != 0 &&
                    notchSafeAreaInsets.left != 0 &&
                    notchSafeAreaInsets.top != 0) {
                isNotch = true;
            }
        }

        ViewExtensionsKt.setPaddingTop(toolbar, topInset);
        toolbar.getLayoutParams().height = toolbarHeight + topInset;
        toolbar.requestLayout();

        return isNotch ? windowInsets : ViewCompat.dispatchApplyWindowInsets(containerView, windowInsets);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Requires a navigation icon to be set.
     */
    public void setIconColor(final int color) {
        toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setNavigationIcon(final int iconResourceId) {
        toolbar.setNavigationIcon(iconResourceId);

        // A new icon carries no tint, so the arrow colour is re-read from the stored XML
        // attributes.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.EchoToolbar, 0, 0);

        applyArrowColor(getContext(), a);
        a.recycle();
    }

    public void setTitle(final String title) {
        titleView.setText(title);
        // The toolbar's own title is blanked so only titleView shows text.
        toolbar.setTitle("");
    }

    public void setTitle(final int textResourceId) {
        setTitle(getResources().getString(textResourceId));
    }
}
