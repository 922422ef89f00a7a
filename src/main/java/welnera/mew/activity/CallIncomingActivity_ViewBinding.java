/*
 * Binds CallIncomingActivity's views through ButterKnife. The constructor looks up each id in the
 * given view, or in the window's decor view, and writes it to the activity's field. The decline
 * and accept views get debounced click listeners that call the activity's onClick. unbind clears
 * the fields and listeners and may run once.
 */
package welnera.mew.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class CallIncomingActivity_ViewBinding implements Unbinder {
    private CallIncomingActivity target;

    /**
     * Holds the btnDenied view so unbind can remove its click listener; view7f090037 does the same
     * for btnAccept.
     */
    private View view7f090044;

    private View view7f090037;

    @UiThread
    public CallIncomingActivity_ViewBinding(CallIncomingActivity target) {
        this(target, ((CallIncomingActivity) target).getWindow().getDecorView());
    }

    @UiThread
    public CallIncomingActivity_ViewBinding(final CallIncomingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, so the
        // layout must contain every bound view.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
        target.ivMewRound = Utils.findRequiredViewAsType(source, R.id.ivMewRound, "field 'ivMewRound'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
        target.lnAvatar = Utils.findRequiredViewAsType(source, R.id.lnAvatar, "field 'lnAvatar'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btnDenied, "field 'btnDenied' and method 'onClick'");
        target.btnDenied = Utils.castView(view, R.id.btnDenied, "field 'btnDenied'", ImageView.class);
        view7f090044 = view;
        // Debouncing drops a second tap that arrives before the first has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnAccept, "field 'btnAccept' and method 'onClick'");
        target.btnAccept = Utils.castView(view, R.id.btnAccept, "field 'btnAccept'", ImageView.class);
        view7f090037 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.lnControl = Utils.findRequiredViewAsType(source, R.id.lnControl, "field 'lnControl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallIncomingActivity target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.ivMewRound = null;
        target.tvName = null;
        target.tvLoading = null;
        target.lnAvatar = null;
        target.btnDenied = null;
        target.btnAccept = null;
        target.lnControl = null;

        view7f090044.setOnClickListener(null);
        view7f090044 = null;
        view7f090037.setOnClickListener(null);
        view7f090037 = null;
    }
}
