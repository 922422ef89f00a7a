/*
 * Gives every screen shared behaviour: it reads the app version name when created, tracks whether
 * the activity is alive between onCreate and onDestroy, and registers itself with Application on
 * each resume. Fragment helpers swap screens into the R.id.v_content_home container, with or
 * without a back-stack entry, optionally clearing the whole stack first, each with its own
 * animation pair. getCurrentFragment reads back whatever those helpers placed there, and the toast
 * helpers show messages from a resource id or text.
 */
package welnera.mew.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.BaseFragment;

public class BaseActivity extends AppCompatActivity {

    /**
     * Aliases of the Toast durations so subclasses can pass them to the toast helpers.
     */
    public int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public int LENGTH_LONG = Toast.LENGTH_LONG;
    /**
     * Stays null until onCreate, so isDetach must not be called earlier.
     */
    public Boolean isAttach;
    public PackageInfo pInfo;
    public String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            // If the package lookup fails, versionName stays null and creation continues.
            e1.printStackTrace();
        }
        // Set before super.onCreate, so code that runs during the superclass creation already sees
        // the activity as attached.
        isAttach = true;
        super.onCreate(savedInstanceState);
    }

    public void addFragment(Fragment fragment, boolean clearBackStack) {
        String name = fragment.getClass().getName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued like
            // commit and runs before the transaction below.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.animation_fade_in, R.anim.animation_fade_out);
        fragmentTransaction.replace(R.id.v_content_home, fragment);
        // The entry is named by the fragment's class name, so back returns to the fragment shown
        // before.
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();
    }

    public void addFragmentNonBackStack(Fragment fragment, boolean clearBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.animation_move_in_from_right,R.anim.animation_move_out_to_bottom_dialog);
        // No back-stack entry is added, so back does not undo this replacement.
        fragmentTransaction.replace(R.id.v_content_home, fragment);
        fragmentTransaction.commit();
    }

    public void addFragmentNonBackStack(Fragment fragment, boolean clearBackStack, Boolean isForwardSlide) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // isForwardSlide is unboxed here, so it must not be null; true slides in from the right,
        // false uses the left-side animations.
        if (isForwardSlide)
            fragmentTransaction.setCustomAnimations(R.anim.animation_move_in_from_right,R.anim.animation_move_out_from_right);
        else
            fragmentTransaction.setCustomAnimations(R.anim.animation_move_in_from_left_fragment,R.anim.animation_move_out_to_left_fragment);

        fragmentTransaction.replace(R.id.v_content_home, fragment);
        fragmentTransaction.commit();
    }

    public BaseFragment getCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.v_content_home);
        // Returns null when the container is empty or holds a fragment that is not a BaseFragment.
        if (currentFragment != null && currentFragment instanceof BaseFragment)
            return (BaseFragment) currentFragment;
        return null;
    }

    /**
     * mess is a string resource id here; the String overload below shows the text as given.
     */
    public void ToastLocal(int mess, int length) {
        if (getApplicationContext() == null)
            return;
        Toast.makeText(getApplicationContext(), mess, length).show();
    }

    public void ToastLocal(String mess, int length) {
        if (getApplicationContext() == null)
            return;
        Toast.makeText(getApplicationContext(), mess, length).show();
    }

    public void ToastSystem(int messageId, int length) {
        // Uses the singleton's application context instead of this activity's, with a resource id
        // message.
        Toast.makeText(Application.getInstance().getApplicationContext(), messageId, length).show();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so isDetach reports true from here on.
        isAttach = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each resuming activity replaces the one Application returns from getMainActivity, so it
        // holds the most recently resumed screen.
        Application.getInstance().setMainActivity(this);
        super.onResume();
    }

    public Boolean isDetach(){
        return !isAttach;
    }
}
