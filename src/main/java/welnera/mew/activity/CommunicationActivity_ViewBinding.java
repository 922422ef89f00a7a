/*
 * Binds CommunicationActivity's views through ButterKnife: the constructor finds each id in the
 * given view, or in the window's decor view, and stores it in the activity's field. The four menu
 * items and the settings button get debounced click listeners. Each of those listeners calls the
 * same onClick, which tells them apart by view. The clicked views are also kept in this binder's
 * own fields, so unbind can detach their listeners after nulling the activity's fields. unbind may
 * run only once.
 */
package welnera.mew.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class CommunicationActivity_ViewBinding implements Unbinder {
    private CommunicationActivity target;

    /**
     * Clickable views kept for unbind: view7f090115 is menuFriend, view7f090117 is menuMessage,
     * view7f090116 is menuHistory, view7f090114 is menuDiscovery and view7f090064 is btnSetting.
     */
    private View view7f090115;

    private View view7f090117;

    private View view7f090064;

    private View view7f090116;

    private View view7f090114;

    @UiThread
    public CommunicationActivity_ViewBinding(CommunicationActivity target) {
        // Uses the decor view, so lookups cover the whole window.
        this(target, ((CommunicationActivity) target).getWindow().getDecorView());
    }

    @UiThread
    public CommunicationActivity_ViewBinding(final CommunicationActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the layout lacks the id or the view has another type,
        // which stops binding at the first missing view.
        target.lnMessage = Utils.findRequiredViewAsType(source, R.id.lnMessage, "field 'lnMessage'", LinearLayout.class);
        target.tvMessageUnread = Utils.findRequiredViewAsType(source, R.id.tvMessageUnread, "field 'tvMessageUnread'", TextView.class);
        target.vContentHome = Utils.findRequiredViewAsType(source, R.id.v_content_home, "field 'vContentHome'", FrameLayout.class);
        // lineBottom and lineTop are bound as plain View, so no cast is needed.
        target.lineBottom = Utils.findRequiredView(source, R.id.lineBottom, "field 'lineBottom'");
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tvHeader, "field 'tvHeader'", TextView.class);
        target.lineTop = Utils.findRequiredView(source, R.id.lineTop, "field 'lineTop'");
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", CardView.class);
        target.btnFriend = Utils.findRequiredViewAsType(source, R.id.btnFriend, "field 'btnFriend'", ImageView.class);
        target.tvMenuFriends = Utils.findRequiredViewAsType(source, R.id.tvMenuFriends, "field 'tvMenuFriends'", TextView.class);
        // Clickable views go through findRequiredView and then castView, so the uncast view can
        // fill the field and also be kept for unbind.
        view = Utils.findRequiredView(source, R.id.menuFriend, "field 'menuFriend' and method 'onClick'");
        target.menuFriend = Utils.castView(view, R.id.menuFriend, "field 'menuFriend'", RelativeLayout.class);
        view7f090115 = view;
        // All five listeners forward to one onClick; debouncing drops a second tap that arrives
        // before the first has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.btnMessage = Utils.findRequiredViewAsType(source, R.id.btnMessage, "field 'btnMessage'", ImageView.class);
        target.tvMenuMessage = Utils.findRequiredViewAsType(source, R.id.tvMenuMessage, "field 'tvMenuMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.menuMessage, "field 'menuMessage' and method 'onClick'");
        target.menuMessage = Utils.castView(view, R.id.menuMessage, "field 'menuMessage'", RelativeLayout.class);
        view7f090117 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.btnHistory = Utils.findRequiredViewAsType(source, R.id.btnHistory, "field 'btnHistory'", ImageView.class);
        target.tvMenuHistory = Utils.findRequiredViewAsType(source, R.id.tvMenuHistory, "field 'tvMenuHistory'", TextView.class);
        view = Utils.findRequiredView(source, R.id.menuHistory, "field 'menuHistory' and method 'onClick'");
        target.menuHistory = Utils.castView(view, R.id.menuHistory, "field 'menuHistory'", RelativeLayout.class);
        view7f090116 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.btnDiscovery = Utils.findRequiredViewAsType(source, R.id.btnDiscovery, "field 'btnDiscovery'", ImageView.class);
        target.tvMenuDiscovery = Utils.findRequiredViewAsType(source, R.id.tvMenuDiscovery, "field 'tvMenuDiscovery'", TextView.class);
        view = Utils.findRequiredView(source, R.id.menuDiscovery, "field 'menuDiscovery' and method 'onClick'");
        target.menuDiscovery = Utils.castView(view, R.id.menuDiscovery, "field 'menuDiscovery'", RelativeLayout.class);
        view7f090114 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnSetting, "field 'btnSetting' and method 'onClick'");
        target.btnSetting = Utils.castView(view, R.id.btnSetting, "field 'btnSetting'", ImageView.class);
        view7f090064 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunicationActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled so the activity no longer holds the views after unbinding.
        target.lnMessage = null;
        target.tvMessageUnread = null;
        target.vContentHome = null;
        target.lineBottom = null;
        target.tvHeader = null;
        target.lineTop = null;
        target.header = null;
        target.btnFriend = null;
        target.tvMenuFriends = null;
        target.menuFriend = null;
        target.btnMessage = null;
        target.tvMenuMessage = null;
        target.menuMessage = null;
        target.btnHistory = null;
        target.tvMenuHistory = null;
        target.menuHistory = null;
        target.btnDiscovery = null;
        target.tvMenuDiscovery = null;
        target.menuDiscovery = null;
        target.footer = null;
        target.btnSetting = null;

        // Listeners are detached so the views no longer reference this binder and, through it, the
        // activity.
        view7f090115.setOnClickListener(null);
        view7f090115 = null;
        view7f090117.setOnClickListener(null);
        view7f090117 = null;
        view7f090116.setOnClickListener(null);
        view7f090116 = null;
        view7f090114.setOnClickListener(null);
        view7f090114 = null;
        view7f090064.setOnClickListener(null);
        view7f090064 = null;
    }
}
