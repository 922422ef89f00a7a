/*
 * Shows a form pre-filled from the session account and saves it through
 * LoginRequestManager.updateUserData. Tapping the avatar opens a content picker; its result is
 * decoded, resized, shown, and kept in avatar for the upload. Save builds an account from the
 * fields. Success closes the screen; failure shows the server's message and keeps the form for
 * another try.
 */
package welnera.mew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.android.volley.NetworkResponse;

import java.io.InputStream;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Account;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.UploadFileResponse;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.ImageProcess;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

/**
 * Edits the name, gender, birthday and avatar of the current account. The Discovery page re-reads
 * the account on resume.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matches the picker's result in onActivityResult.
     */
    private static final int CODE_PICK_AVATAR = 1;
    /**
     * Size passed to ImageProcess.ResizeBitmap for the picked picture.
     */
    private static final int AVATAR_SIZE = 512;

    private ImageView ivAvatar;
    private EditText edName;
    private EditText etBirthDay;
    private RadioButton rdMaleGender;
    private RadioButton rdFemaleGender;
    /**
     * Null until a picture is picked; then it is uploaded with the profile.
     */
    private Bitmap avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ivAvatar = findViewById(R.id.ivAvatar);
        edName = findViewById(R.id.edName);
        etBirthDay = findViewById(R.id.etBirthDay);
        rdMaleGender = findViewById(R.id.rdMaleGender);
        rdFemaleGender = findViewById(R.id.rdFemaleGender);
        ivAvatar.setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);

        // Fields start from the session account. A gender of "F" checks the female button; any
        // other value, null included, checks male.
        Account account = Application.getInstance().getAccountUser();
        edName.setText(account.getName());
        etBirthDay.setText(account.getBirthday());
        ("F".equals(account.getGender()) ? rdFemaleGender : rdMaleGender).setChecked(true);
        PicassoUtils.with(this, Utils.getAvatarAccountNormal(account), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAvatar:
                // Any app that serves images can answer, and its Uri comes back to
                // onActivityResult under CODE_PICK_AVATAR.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CODE_PICK_AVATAR);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result without a Uri leaves avatar as it
        // was.
        if (requestCode != CODE_PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode, and the old avatar then stays.
            if (picked == null) return;
            avatar = ImageProcess.ResizeBitmap(picked, AVATAR_SIZE);
            ivAvatar.setImageBitmap(avatar);
        } catch (Exception e) {
            // A Uri that cannot be opened is only logged, and the previous avatar stays.
            AppLog.e(e.toString());
        }
    }

    private void save() {
        // A fresh Account, so the session one changes only when the server accepts.
        Account account = new Account();
        account.setName(edName.getText().toString());
        // When female is unchecked, including when neither button is checked, the gender is saved
        // as "M".
        account.setGender(rdFemaleGender.isChecked() ? "F" : "M");
        account.setBirthday(etBirthDay.getText().toString());
        LoginRequestManager.updateUserData(account, avatar, new UploadFileResponse() {
            @Override
            public void onSuccess(NetworkResponse response) {
                finish();
            }

            @Override
            public void onFail(String error) {
                // The screen stays open with the entered values, so Save can be tapped again.
                ToastLocal(error, LENGTH_SHORT);
            }
        });
    }
}
