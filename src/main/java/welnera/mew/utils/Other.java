/*
 * Dialog fragment that fills fixed texts and an avatar from resources, with one button that
 * toggles the stored "mod_active" flag. ButterKnife binds the views in onCreateView and
 * onViewCreated fills them, so the fields are usable only after both have run. show guards against
 * double adds, and getFacebookPageURL picks a link format from whether a given package is
 * installed and its version.
 */
package welnera.mew.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

public class Other extends DialogFragment {

    public static final int OK = 0;
    public static final int CANCEL = 1;
    private static final String TITLE = "title";

    /**
     * Read once when the class loads, so the Application instance must exist before Other is first
     * used.
     */
    public static String FACEBOOK_URL = Application.getInstance().getString(R.string.admin_url); //Path to facebook page

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.tvTitleName)
    TextView tvTitleName;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvTitleMajor)
    TextView tvTitleMajor;
    @BindView(R.id.tvMajor)
    TextView tvMajor;
    @BindView(R.id.btnFacebook)
    TextView btnFacebook;
    private OnActionListener onActionListener;

    /**
     * Keeps title in the arguments bundle, which the fragment gets back after recreation.
     */
    public static Other newInstance(String title) {
        Bundle args = new Bundle();
        Other fragment = new Other();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        title.setText(R.string.created);
        tvName.setText(R.string.developer);
        tvTitleName.setText(getString(R.string.fullname));
        tvMajor.setText(getString(R.string.android_developer));
        tvTitleMajor.setText(getString(R.string.major));
        btnFacebook.setText(getString(R.string.goto_my_facebook));

        // The placeholder drawable's intrinsic size sets the decode size, so a 96 by 96
        // placeholder gives a 96 by 96 avatar; ivAvatar must have a drawable in the layout.
        Drawable d = ivAvatar.getDrawable();
        PicassoUtils.with(getContext(), Utils.getFacebookPictureUrlNormal(getString(R.string.admin_id)), R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty, d.getIntrinsicWidth(), d.getIntrinsicHeight(), ivAvatar);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The early return stops a second copy from being added; commitAllowingStateLoss lets this
        // run after the host saved its state, but the add can then be lost on restore.
        if (isAdded()) return;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.btnFacebook)
    public void onClick() {
        // In admin mode the flag is turned off and nothing opens; otherwise it is turned on and
        // the link is opened.
        if (Application.getInstance().isAdminMode()) {
            SharedPreferencesUtils.getInstance().saveBoolean("mod_active", false);
            Toast.makeText(getContext(), R.string.admin_disable, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferencesUtils.getInstance().saveBoolean("mod_active", true);
        Toast.makeText(getContext(), R.string.admin, Toast.LENGTH_SHORT).show();

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookPageURL(getContext(), getString(R.string.admin_id_name));
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    //method to get the right URL to use in the intent
    public static String getFacebookPageURL(Context context, String idAdmin) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(context.getString(R.string.facebook_katana), 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL + idAdmin;
            } else { //older versions of fb app
                return "fb://page/" + idAdmin;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Unlike the other branches, idAdmin is not used here.
            return FACEBOOK_URL; //normal web url
        }
    }
}
