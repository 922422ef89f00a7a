/*
 * Binds LiveRTCActivity's pager and root layout from a view tree and clears them on unbind. The
 * one-argument constructor searches the window's decor view. unbind works only once; a second call
 * throws IllegalStateException.
 */
package welnera.mew.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import welnera.mew.R;

public class LiveRTCActivity_ViewBinding implements Unbinder {
  private LiveRTCActivity target;

  @UiThread
  public LiveRTCActivity_ViewBinding(LiveRTCActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRTCActivity_ViewBinding(LiveRTCActivity target, View source) {
    this.target = target;

    target.vpChatLive = Utils.findRequiredViewAsType(source, R.id.vpChatLive, "field 'vpChatLive'", ViewPager.class);
    target.activityLiveRtc = Utils.findRequiredViewAsType(source, R.id.activity_live_rtc, "field 'activityLiveRtc'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRTCActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpChatLive = null;
    target.activityLiveRtc = null;
  }
}
