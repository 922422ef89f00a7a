/*
 * Shows the waiting screen of a match search and, once a partner arrives, that partner's details.
 * After the view is created it loads three fade animations that hand off to one another in an
 * endless cycle across the connect icons. It then fills in the user's own avatar and registers
 * with a hosting CommunicationActivity, which then calls onMatching and onReMatching. showInfo
 * toggles the partner card and, through the parent MatchingGroupFragment, the skip button and its
 * progress ring.
 */
package welnera.mew.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.fragment.callback.OnMatchingSuccess;
import welnera.mew.model.Account;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

public class MatchingFragment extends BaseFragment implements OnMatchingSuccess {
    /**
     * Filled once getInstance has run and kept for the whole process; newInstance alone never
     * fills it.
     */
    private static MatchingFragment fragment;

    public static MatchingFragment getInstance(){
        if(fragment == null){
            fragment =  MatchingFragment.newInstance();
        }

        return fragment;
    }

    private Animation fadeLarge;
    private Animation fadeMed;
    private Animation fadeSmall;
    private CommunicationActivity communicationActivity;

    @BindView(R.id.lnMew)
    LinearLayout lnMew;
    @BindView(R.id.tvMatching)
    TextView tvMatching;
    @BindView(R.id.ivMewFinding)
    ImageView ivMewFinding;

    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.lnInfoMatchingBorder)
    RelativeLayout lnInfoMatchingBorder;
    @BindView(R.id.tvUserNameMatching)
    TextView tvUserNameMatching;
    @BindView(R.id.ivConnectLarge)
    ImageView ivConnectLarge;
    @BindView(R.id.ivConnectMed)
    ImageView ivConnectMed;
    @BindView(R.id.ivConnectSmall)
    ImageView ivConnectSmall;
    @BindView(R.id.activity_matching)
    RelativeLayout activityMatching;

    @BindView(R.id.ivUserAvatar)
    CircularImageView ivUserAvatar;
    @BindView(R.id.lnAvatar)
    RelativeLayout lnAvatar;

    @BindView(R.id.ivMewRound)
    ImageView ivMewRound;

    /**
     * Chains the fades. When fadeSmall ends, fadeMed starts on ivConnectMed; when fadeMed ends,
     * fadeLarge starts on ivConnectLarge; any other ending restarts fadeSmall on ivConnectSmall.
     */
    private Animation.AnimationListener onAnimationLarge = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if(animation.equals(fadeSmall)){
                ivConnectMed.startAnimation(fadeMed);
            }else if(animation.equals(fadeMed)){
                ivConnectLarge.startAnimation(fadeLarge);
            }else{
                ivConnectSmall.startAnimation(fadeSmall);
            }


        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    public static MatchingFragment newInstance() {
        Bundle args = new Bundle();

        MatchingFragment fragment = new MatchingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matching, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three fades are loaded as separate instances of one resource, so the listener can
        // tell which one ended.
        fadeLarge = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_connect_large);
        fadeMed = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_connect_large);
        fadeSmall = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_connect_large);
        fadeLarge.setAnimationListener(onAnimationLarge);
        fadeSmall.setAnimationListener(onAnimationLarge);
        fadeMed.setAnimationListener(onAnimationLarge);

        // Starts the cycle. ivConnectSmall first runs fadeLarge, whose end falls into the
        // listener's last branch and starts fadeSmall on it; small, medium and large then follow
        // in turn without stopping.
        ivConnectSmall.startAnimation(fadeLarge);

        // Only a CommunicationActivity host gets this fragment as its matching callback. With any
        // other host communicationActivity stays null, and showInfo never touches the parent or
        // loads an avatar.
        if(getActivity() instanceof CommunicationActivity){
            communicationActivity = (CommunicationActivity) getActivity();
            communicationActivity.setOnMatchingSuccess(this);
        }
        tvMatching.setText(Application.getInstance().getRandomHintMessage());
        showInfo(false, "");

        // Uses the user's own avatar when Utils.hasAvatar accepts the account. Otherwise it builds
        // a Facebook picture URL from the account's facebook_id at normal size.
        String imgUrl = Utils.hasAvatar(Application.getInstance().getAccountUser()) ? Application.getInstance().getAccountUser().getAvatar() : Utils.getFacebookPictureUrl(Application.getInstance().getAccountUser().getFacebook_id(), ApiConstant.PICTURE_NORMAL);
        PicassoUtils.with(getContext(), imgUrl, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivUserAvatar);
    }

    /**
     * Visibility is set first, for any host. When hidden, the border is GONE but the avatar is
     * only INVISIBLE, so the avatar keeps its layout space. The rest needs both a
     * CommunicationActivity and a parent fragment, and the parent is cast to
     * MatchingGroupFragment, so a parent of another type would throw.
     */
    private void showInfo(boolean isShowInfo, String avatar){
        lnInfoMatchingBorder.setVisibility(isShowInfo ? View.VISIBLE : View.GONE);
        ivAvatar.setVisibility(isShowInfo ? View.VISIBLE : View.INVISIBLE);
        if(communicationActivity == null) return;
        if(getParentFragment() == null) return;
        ((MatchingGroupFragment) getParentFragment()).setSkipVisible(isShowInfo);
        if(isShowInfo) {
            PicassoUtils.with(getContext(), avatar, R.drawable.transparent, R.drawable.transparent, ivAvatar);
        }
    }


    @Override
    public void onDestroyView() {
        ivMewFinding.clearAnimation();
        super.onDestroyView();
    }

    @Override
    public void onMatching(Account partner) {
        // A callback that arrives after the fragment has detached is dropped.
        if(getContext() == null)   return;
        // A null partner clears the card the same way a re-match does; either way, a new random
        // hint replaces the text.
        if(partner != null){
            showInfo(true, Utils.getAvatarAccountSmall(partner));
            tvUserNameMatching.setText(partner.getName());
            Application.getInstance().setTextLocationData(partner, tvLocation);
            tvMatching.setText(Application.getInstance().getRandomHintMessage());
        }else {
            showInfo(false, "");
            tvMatching.setText(Application.getInstance().getRandomHintMessage());
        }
    }

    @Override
    public void onReMatching() {
        // Same guard as onMatching, but checking isAdded instead of the context.
        if(!isAdded()) return;
        showInfo(false, "");
        tvMatching.setText(Application.getInstance().getRandomHintMessage());
    }

}
