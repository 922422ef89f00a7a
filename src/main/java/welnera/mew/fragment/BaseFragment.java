/*
 * Base for fragments that use their host activity and its version name, and that log each creation
 * under the concrete subclass's simple name.
 */
package welnera.mew.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import welnera.mew.activity.BaseActivity;
import welnera.mew.utils.FabricUtils;

public class BaseFragment extends Fragment {

    public BaseActivity baseActivity;
    public String versionName;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host extends BaseActivity; it runs in
        // onCreate, after the fragment is attached to that host.
        baseActivity = ((BaseActivity) getActivity());
        versionName = baseActivity.versionName;
        FabricUtils.logEvent(getContext(),this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //return true if event consumed
    public boolean onBackPress() {
        return false;
    }


}
