/*
 * Builds a screen that shows the signed-in user's name, location, avatar and coin balance over a
 * live camera preview, along with a panel for choosing a matching type of everyone, "m" or "f".
 * After the view is created and on each resume, if no camera is held, startCamera uses available
 * memory to choose between a CameraGLSurfaceView with a BeautyFilter and a plain CameraPreview
 * over a directly opened Camera, and adds it to the cameraPreview frame. pauseCamera runs on pause
 * and on destroy; it releases whichever one is held and empties the frame, so the next resume
 * starts over. A click saves the chosen type in shared preferences under "matching_type", and
 * resume reads it back to highlight the matching button. The gender panel slides in and out
 * through two animations whose listeners toggle visibility and the isMove flag.
 */
package org.melritra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Random;

import org.melritra.filter.BeautyFilter;
import org.melritra.filter.CameraGLSurfaceView;

import welnera.mew.Application;
import welnera.mew.activity.EditProfileActivity;
import welnera.mew.activity.PurchaseActivity;
import welnera.mew.fragment.BaseFragment;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;
import welnera.mew.view.CameraPreview;

public class DiscoveryFragmentFilter extends BaseFragment {
  /**
   * Holds 36 characters, the ten digits and the 26 lowercase letters, from which getRandomString
   * picks each character with equal chance.
   */
  private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
  @BindView(R.id.container)
  RelativeLayout container;
  @BindView(R.id.ivAvatar)
  CircularImageView ivAvatar;
  @BindView(R.id.tvName)
  TextView tvName;
  @BindView(R.id.tvLocation)
  TextView tvLocation;
  @BindView(R.id.lnUser)
  LinearLayout lnUser;
  @BindView(R.id.cameraPreview)
  FrameLayout cameraPreview;
  @BindView(R.id.tvGems)
  TextView tvGems;
  @BindView(R.id.btnOptionalMatching)
  RelativeLayout btnOptionalMatching;
  @BindView(R.id.tvFilterTitle)
  TextView tvFilterTitle;
  @BindView(R.id.btnMatchingAll)
  LinearLayout btnMatchingAll;
  @BindView(R.id.tvPriceFemale)
  TextView tvPriceFemale;
  @BindView(R.id.btnMatchingFemale)
  LinearLayout btnMatchingFemale;
  @BindView(R.id.tvPriceMale)
  TextView tvPriceMale;
  @BindView(R.id.btnMatchingMale)
  LinearLayout btnMatchingMale;
  @BindView(R.id.rlFilterGender)
  RelativeLayout rlFilterGender;
  @BindView(R.id.lnChoose)
  LinearLayout lnChoose;
  @BindView(R.id.lineChoose)
  View lineChoose;
  @BindView(R.id.tvGemsRecharge)
  TextView tvGemsRecharge;
  @BindView(R.id.btnReCharge)
  LinearLayout btnReCharge;
  private Animation enterFilter, exitFilter;
  /**
   * Is true from the start to the end of either panel animation, and updateViewMatchingFilter
   * ignores taps while it is set; initView sets it false before any click can reach that unboxing
   * check.
   */
  private Boolean isMove;
  /**
   * On entering, the panel is shown as the animation starts so the slide is visible, and the open
   * button is hidden at the same moment.
   */
  private Animation.AnimationListener onEnterListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      // The animation can finish after the fragment has left its host, so bound views are not
      // touched then.
      if (getContext() == null) {
        return;
      }
      rlFilterGender.setVisibility(View.VISIBLE);
      btnOptionalMatching.setVisibility(View.INVISIBLE);
      isMove = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      isMove = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  };
  /**
   * On exiting, the panel stays visible throughout the slide and is hidden, with the open button
   * restored, only when the animation ends.
   */
  private Animation.AnimationListener onExitListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      isMove = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (getContext() == null) {
        return;
      }
      rlFilterGender.setVisibility(View.GONE);
      btnOptionalMatching.setVisibility(View.VISIBLE);
      isMove = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
  };
  private String randRoom = "";
  private Random randomStringSize;
  /**
   * Only the backup path sets camera and cameraViewBackup, and only the filter path sets
   * cameraView; both being null means no preview is held, which is what startCamera's callers
   * test.
   */
  private Camera camera;
  private CameraPreview cameraViewBackup;
  private CameraGLSurfaceView cameraView;

  public static DiscoveryFragmentFilter newInstance() {
    Bundle args = new Bundle();
    DiscoveryFragmentFilter fragment = new DiscoveryFragmentFilter();
    fragment.setArguments(args);
    return fragment;
  }

  public DiscoveryFragmentFilter() {
    // Required empty public constructor
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_prepaire_matching, container, false);
    // Binding must come before initView and the later lifecycle methods, because they all read the
    // bound fields.
    ButterKnife.bind(this, view);
    iniPreviewCamera(view);
    initView();
    return view;
  }

  private void initView() {
    isMove = false;
    rlFilterGender.setVisibility(View.GONE);
    btnOptionalMatching.setVisibility(View.VISIBLE);
    enterFilter = AnimationUtils.loadAnimation(getContext(), R.anim.animation_enter_filter_matching);
    exitFilter = AnimationUtils.loadAnimation(getContext(), R.anim.animation_exit_filter_matching);

    // The same per-match price goes on both buttons; for example, a getMatch value of 10 shows "10
    // Gems/match".
    tvPriceFemale.setText(Application.getInstance().getConfig().getPrice().getMatch() + " Gems/match");
    tvPriceMale.setText(Application.getInstance().getConfig().getPrice().getMatch() + " Gems/match");
    enterFilter.setAnimationListener(onEnterListener);
    exitFilter.setAnimationListener(onExitListener);
  }

  private void iniPreviewCamera(View view) {
  }

  /**
   * Builds a string of exactly sizeOfRandomString characters drawn from ALLOWED_CHARACTERS; a size
   * of 0 gives an empty string, and a negative size makes the StringBuilder constructor throw.
   */
  private static String getRandomString(int sizeOfRandomString)
  {
    Random random = new Random();
    StringBuilder sb = new StringBuilder(sizeOfRandomString);
    for (int i = 0; i < sizeOfRandomString; ++i)
      sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
    return sb.toString();
  }

  private String getRandRoom() {
    randomStringSize = new Random();
    // nextInt(5) yields 0 to 4, so the length is 5 to 9 characters.
    return getRandomString(randomStringSize.nextInt(5) + 5);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onResume runs after this and makes the same check, so once this start succeeds, resume does
    // not add a second preview.
    if (camera == null && cameraView == null) {
      startCamera();
      Log.d("discoveryi", "onviewcreated");
    }
  }

  private void iniDataUser() {
    tvName.setText(Application.getInstance().getAccountUser().getName());
    Application.getInstance().setTextLocationData(Application.getInstance().getAccountUser(), tvLocation);
    String avatar;
    // If the account has no avatar of its own, a Facebook picture URL built from its facebook_id
    // is loaded instead.
    if (Utils.hasAvatar(Application.getInstance().getAccountUser())) {
      avatar = Application.getInstance().getAccountUser().getAvatar();
    } else {
      avatar = Utils.getFacebookPictureUrl(
          Application.getInstance().getAccountUser().getFacebook_id(),
          ApiConstant.PICTURE_NORMAL);
    }
    PicassoUtils.with(getContext(), avatar, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
  }

  @Override
  public void onResume() {
    super.onResume();
    iniDataUser();
    if (getActivity() == null) {
      return;
    }
    tvGems.setText(Application.getInstance().getAccountUser().getCoin());
    tvGemsRecharge.setText(Application.getInstance().getAccountUser().getCoin());
    // pauseCamera nulls both fields, so every resume after a pause opens a fresh preview here.
    if (camera == null && cameraView == null) {
      startCamera();
      Log.d("discoveryi", "onresume");
    }
    updateViewMatchingChoose();
  }

  /**
   * Update view chose matching type (male,female,...)
   */
  private void updateViewMatchingChoose() {
    String typeMatching = SharedPreferencesUtils.getInstance()
        .getStringFromSharedPreferences("matching_type");
    // "" highlights All, "m" Male and "f" Female; any other stored value leaves the current
    // highlight as it is.
    switch (typeMatching) {
      case "":
        chooseOptionCLicked(btnMatchingAll);
        break;
      case "m":
        chooseOptionCLicked(btnMatchingMale);
        break;
      case "f":
        chooseOptionCLicked(btnMatchingFemale);
        break;
      default:
        break;
    }
  }

  /**
   * This function checks available RAM; if it is about 1.5 GB or less, the backup camera is used instead of the filter camera
   * @return true if available memory / 1024000 <= 1535
   */
  private boolean checkLowMemoryRam()
  {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(mi);
    long availableBytes = mi.availMem ;
    Log.d("totalMemory",""+availableBytes);
    // Integer division by 1024000 means anything below 1536 × 1024000 = 1,572,864,000 bytes counts
    // as low: 1,572,863,999 bytes gives 1535 and returns true, while 1,572,864,000 gives 1536 and
    // returns false.
    if( availableBytes / 1024000 <= 1535) {
      return true;
    }
    return false;
  }

  /**
   * Start Camera ( Filter Camera or Backup Camera)
   */
  private void startCamera()
  {
    if(checkLowMemoryRam()){
      startBackupCamera();
    }else {
      // If the constructor throws, cameraView stays null and nothing is added to the frame, so the
      // next onResume tries again.
      try{
        cameraView = new CameraGLSurfaceView(getContext());
        cameraView.setFilter(new BeautyFilter(getResources(), 4));
        cameraPreview.addView(cameraView);
      }catch (Exception e){
        Log.d("Fucking","xiaomi, oppo");
      }
    }
  }

  private void startBackupCamera() {
    if (getActivity() == null) {
      return;
    }
    // Stops any preview of a previously held camera before a new one is opened; an exception here,
    // including the one when no camera is held, is ignored.
    try {
      camera.stopPreview();
    } catch (Exception e) {

    }
    try {
      // Opens the camera with id 1 and wraps it in a CameraPreview that is added to the frame.
      camera = Camera.open(1);
      cameraViewBackup = new CameraPreview(getContext(), camera);
      cameraPreview.addView(cameraViewBackup);
    } catch (Exception e) {
      // Leaving camera null on failure lets the next onResume attempt the backup start again.
      camera = null;
      Toast.makeText(baseActivity, "Failed to open Camera", Toast.LENGTH_LONG).show();
    }
    // If opening failed, camera is null and the resulting exception is ignored, so the screen
    // stays without a preview.
    try {
      camera.startPreview();
    } catch (Exception e) {

    }
  }

  /**
   * Each branch runs only when its field is set, so a second call does nothing except empty the
   * frame; emptying it means the next start adds into an empty container.
   */
  private void pauseCamera() {
    if (camera != null){
      camera.release();
      camera = null;
      cameraViewBackup = null;
      Log.d("discoveryi","camera pause");
    }
    if (cameraView != null){
      cameraView.onPause();
      cameraView = null;
      Log.d("discoveryi","filter pause");
    }
    if (cameraPreview != null){
      cameraPreview.removeAllViews();
    }
  }

  @Override
  public void onPause() {
    // The camera is released before the superclass pause runs.
    pauseCamera();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    pauseCamera();
    super.onDestroy();
  }

  @OnClick({R.id.btnMatchingAll, R.id.btnMatchingFemale, R.id.btnMatchingMale,
      R.id.btnOptionalMatching, R.id.tvGems,R.id.rlFilterGender,R.id.btnReCharge ,R.id.lnUser})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnMatchingAll:
        // The empty string stands for "all" and is what updateViewMatchingChoose maps back to
        // btnMatchingAll.
        SharedPreferencesUtils.getInstance()
            .saveDataString("matching_type", "");
        chooseOptionCLicked(view);
        break;
      case R.id.btnMatchingFemale:
        SharedPreferencesUtils.getInstance()
            .saveDataString("matching_type", "f");
        chooseOptionCLicked(view);
        break;
      case R.id.btnMatchingMale:
        SharedPreferencesUtils.getInstance()
            .saveDataString("matching_type", "m");
        chooseOptionCLicked(view);
        break;
      case R.id.btnOptionalMatching:
        updateViewMatchingFilter(true);
        break;
      // Both the gem counter and the recharge button open the purchase screen.
      case R.id.tvGems:
      case R.id.btnReCharge:
        startStore();
        break;
      case R.id.rlFilterGender:
        updateViewMatchingFilter(false);
      break;
      case R.id.lnUser:
        startEdit();
        break;
      default:
        break;
    }
  }

  private void startEdit() {
    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
    startActivity(intent);
  }
  private void startStore() {
    Intent intent = new Intent(getActivity(), PurchaseActivity.class);
    startActivity(intent);
  }

  private void updateViewMatchingFilter(Boolean isEnter) {
    if (isMove) {
      return;
    }
    // Any running panel animation is cancelled first, so only the newly started one drives the
    // listeners.
    rlFilterGender.clearAnimation();
    rlFilterGender.startAnimation(isEnter ? enterFilter : exitFilter);
  }

  /**
   * Clears the backgrounds of all three matching buttons, then gives the passed view the border,
   * so exactly one of them appears selected.
   */
  private void chooseOptionCLicked(View view) {
    btnMatchingAll.setBackgroundColor(getResources().getColor(R.color.transparent));
    btnMatchingFemale.setBackgroundColor(getResources().getColor(R.color.transparent));
    btnMatchingMale.setBackgroundColor(getResources().getColor(R.color.transparent));
    view.setBackground(getResources().getDrawable(R.drawable.border_filter));
  }

}
