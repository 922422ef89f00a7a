/*
 * Collects the details for a new profile in a dialog, prefilled from a FacebookAccount passed
 * through newInstance, and sends them to LoginRequestManager.createUser. The bound views are
 * filled in onViewCreated from the arguments. On Create, the form is read back into a string map
 * with gender codes, a reformatted birthday, a trimmed region and the current Facebook token. The
 * result arrives on onAccountResultCallBack: success forwards the Account to the OnCreateProfile
 * callback and closes the dialog, while failure shows a toast and leaves it open. setCallBack
 * should be called before the user can press a button, or the outcome is not reported.
 */
package welnera.mew.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import welnera.mew.R;
import welnera.mew.fragment.callback.OnCreateProfile;
import welnera.mew.model.Account;
import welnera.mew.model.FacebookAccount;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.Utils;

public class CreateProfileDialogFragment extends DialogFragment {
    @BindView(R.id.edName)
    EditText edName;
    @BindView(R.id.rdMaleGender)
    RadioButton rdMaleGender;
    @BindView(R.id.rdFemaleGender)
    RadioButton rdFemaleGender;
    @BindView(R.id.etBirthDay)
    EditText etBirthDay;
    @BindView(R.id.edRegion)
    EditText edRegion;
    @BindView(R.id.rdMale)
    RadioButton rdMale;
    @BindView(R.id.rdFemale)
    RadioButton rdFemale;
    @BindView(R.id.tvTimeZone)
    TextView tvTimeZone;
    @BindView(R.id.btnCreate)
    TextView btnCreate;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    private static final String CONTENT_TAG = "content";
    private OnCreateProfile callBack;


    /**
     * The account is stored as a Parcelable argument so it is restored with the fragment;
     * initViewData reads it back under the same key.
     */
    public static CreateProfileDialogFragment newInstance(FacebookAccount content) {
        CreateProfileDialogFragment fragment = new CreateProfileDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTENT_TAG, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The window size is set here because DialogFragment has created and shown the dialog by
     * onStart. Full width with wrapped height and a transparent background let the layout draw its
     * own frame.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_profile, container, false);
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns. Touching outside the dialog does not close it.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().setCanceledOnTouchOutside(false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    /**
     * Any gender or interest other than the exact string "female" selects the male button, so
     * "male", "" or "Female" all end up male. If getGender or getInterested returns null, equals
     * throws a NullPointerException here.
     */
    private void initViewData() {
        FacebookAccount facebookAccount = getArguments().getParcelable(CONTENT_TAG);
        edName.setText(facebookAccount.getName());
        edRegion.setText(facebookAccount.getLocale());
        etBirthDay.setText(facebookAccount.getBirthday());
        tvTimeZone.setText(facebookAccount.getTimezone());
        if (facebookAccount.getGender().equals("female")){
            rdFemaleGender.setChecked(true);
        }else{
            rdMaleGender.setChecked(true);
        }

        if (facebookAccount.getInterested().equals("female")){
            rdFemale.setChecked(true);
        }else{
            rdMale.setChecked(true);
        }


    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw. Any other exception is logged and the dialog does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLog.e(e.toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @OnClick({R.id.btnCreate, R.id.btnCancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCancelClick();
                break;

            case R.id.btnCreate:
                onCreateClick();
                break;

        }
    }

    /**
     * The map keys are the request fields createUser receives, and gender and interest become "M"
     * or "F" from the radio buttons. getCurrentAccessToken returns the Facebook SDK's current
     * token; with no logged-in token it returns null and getToken throws.
     */
    private void onCreateClick() {
        HashMap<String,String> createProfile = new HashMap<>();
        createProfile.put("name",edName.getText().toString());
        createProfile.put("gender",getGender());
        createProfile.put("birthday",getBirthDate(etBirthDay.getText().toString()));
        // Only the "vi_" prefix is stripped, so a locale such as "vi_VN" is sent as "VN" while
        // "en_US" is sent unchanged.
        createProfile.put("region",edRegion.getText().toString().replace("vi_", ""));
        createProfile.put("interested",getInterestGender());
        createProfile.put("timezone",tvTimeZone.getText().toString());
        createProfile.put("token", AccessToken.getCurrentAccessToken().getToken());

        LoginRequestManager.getInstance().createUser(createProfile, onAccountResultCallBack);
    }
    /**
     * Converts the MM/dd/yyyy text shown in the form into yyyy-MM-dd through Utils, passing the
     * parsed time in seconds (milliseconds divided by 1000) to the formatting overload. When
     * parsing yields null, the birthday is sent as an empty string.
     */
    private String getBirthDate(String birthday){
        Date birthDate = Utils.getDate(birthday,"MM/dd/yyyy");
        if (birthDate != null) {
            return Utils.getDate(birthDate.getTime() / 1000, "yyyy-MM-dd");
        }else{
            return "";
        }
    }
    /**
     * Only the male button is checked, so if neither button is checked the result is "F".
     * getInterestGender below applies the same rule to the interest buttons.
     */
    private String getGender(){
        if (rdMaleGender.isChecked()){
            return "M";
        }else{
            return "F";
        }

    }
    private String getInterestGender(){
        if (rdMale.isChecked()){
            return "M";
        }else{
            return "F";
        }

    }

    /**
     * The listener hears onCancel before the dialog is dismissed.
     */
    private void onCancelClick(){
        if (callBack != null){
            callBack.onCancel();
        }
        getDialog().dismiss();
    }
    /**
     * Both results first check getContext, so a response that arrives after the fragment is
     * detached is ignored rather than touching its dialog or showing a toast.
     */
    private OnAccountResultCallBack onAccountResultCallBack = new OnAccountResultCallBack() {
        @Override
        public void onSuccess(Account response) {
            if (getContext() == null) return;
            if (callBack != null){
                callBack.onCreateProfile(response);
            }
            getDialog().dismiss();

        }

        @Override
        public void onFail(String message) {
            if (getContext() == null) return;
            // On failure the dialog stays open with the entered values, so the user can press
            // Create again.
            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
        }
    };

    public void setCallBack(OnCreateProfile callBack) {
        this.callBack = callBack;
    }
}
