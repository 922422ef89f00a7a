/*
 * Shows the signed-in account's name, location and avatar over a live front-camera preview, and
 * opens EditProfileActivity when the container is tapped. The user data and the camera are both
 * set up in onResume, and the camera is released in onPause. Leaving and returning to the screen
 * therefore reloads the profile and reopens the camera. The camera and its CameraPreview view are
 * held in fields between those two calls.
 */
package welnera.mew.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.EditProfileActivity;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;
import welnera.mew.view.CameraPreview;

public class DiscoveryFragment extends BaseFragment {
    @BindView(R.id.ivAvatar)
    CircularImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.cameraPreview)
    FrameLayout cameraPreview;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.lnUser)
    LinearLayout lnUser;
    /**
     * Both are null whenever no camera is open, and pauseCamera checks whether camera is null to
     * know there is nothing to release.
     */
    private CameraPreview preview = null;
    private Camera camera = null;

    public static DiscoveryFragment newInstance() {
        Bundle args = new Bundle();
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prepaire_matching, container, false);
        ButterKnife.bind(this, rootView);
        iniPreviewCamera(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Runs on every resume, so edits made in EditProfileActivity show on return. The avatar URL is
     * the account's own when Utils.hasAvatar reports one; otherwise it is the Facebook picture URL
     * built from its facebook_id at normal size. The empty thumbnail serves as both placeholder
     * and error image.
     */
    private void iniDataUser() {
        tvName.setText(Application.getInstance().getAccountUser().getName());
        Application.getInstance().setTextLocationData(Application.getInstance().getAccountUser(), tvLocation);
        String avatar = Utils.hasAvatar(Application.getInstance().getAccountUser()) ?
                Application.getInstance().getAccountUser().getAvatar() :
                Utils.getFacebookPictureUrl(Application.getInstance().getAccountUser().getFacebook_id(), ApiConstant.PICTURE_NORMAL);
        PicassoUtils.with(getContext(), avatar, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
    }

    private void iniPreviewCamera(View rootView) {
    }

    /**
     * Tapping anywhere on the container opens the profile editor, and the changed data is shown
     * when this fragment resumes.
     */
    @OnClick(R.id.container)
    public void onClick() {
        startActivity(new Intent(getActivity(), EditProfileActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        iniDataUser();
        startCamera();
    }

    private void startCamera() {
        if (getActivity() == null) return;
        // The camera is opened on every resume, so it must be released in onPause. Camera.open
        // throws while another client holds the camera or it is not permitted; there is no
        // preview then.
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            return;
        }
        preview = new CameraPreview(getContext(), camera);
        // Views are added only here and removed only in pauseCamera, so paired resume and pause
        // calls keep at most one preview in the frame.
        cameraPreview.addView(preview);
        camera.startPreview();
    }

    /**
     * The camera is released before the preview view is removed. After this, the next startCamera
     * can open the front camera again.
     */
    private void pauseCamera() {
        if (camera == null) return;
        camera.release();
        camera = null;
        cameraPreview.removeAllViews();
        preview = null;
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the camera as the screen leaves the foreground.
        pauseCamera();
        super.onPause();
    }
}
