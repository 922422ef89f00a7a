/*
 * Shows a full-screen chat dialog with one friend inside CommunicationActivity. It loads the
 * stored conversation from Realm, appends incoming and outgoing text messages, and for type "2"
 * messages runs a buzz: vibration, a shake animation and a sound. It also shows the friend's
 * typing state. The host activity feeds it through the receiver and typing callbacks registered in
 * initActivity, while outgoing messages and this user's typing go out through listeners set by the
 * caller. A friend and a first message can be handed over before the views exist; they are kept in
 * fields and applied when onViewCreated runs initData.
 */
package welnera.mew.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.activity.VideoCallActivity;
import welnera.mew.adapter.MessageRecycleViewAdapter;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.model.Friend;
import welnera.mew.model.Message;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

/**
 * Acts as its own listener for received messages, the friend's typing, editor actions, clicks and
 * list touches; each callback below is reached through registrations made in initView,
 * initActivity or the view binding.
 */
public class MessageDialogFragment extends DialogFragment implements OnReceiverListener, TextView.OnEditorActionListener, OnTypingCallBack, View.OnClickListener, RecyclerView.OnItemTouchListener {
    @BindView(R.id.rcChatMessage)
    RecyclerView rcChatMessage;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.etChatSender)
    EditText etChatSender;
    @BindView(R.id.ivAvatar)
    CircularImageView ivAvatar;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvTyping)
    TextView tvTyping;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.rlUserInfo)
    RelativeLayout rlUserInfo;
    @BindView(R.id.ivThumb)
    ImageView ivThumb;
    @BindView(R.id.btnBuzz)
    TextView btnBuzz;
    @BindView(R.id.btnVideoCall)
    ImageView btnVideoCall;

    private MessageRecycleViewAdapter messageRecycleViewAdapter;
    private List<Message> messages;
    private LinearLayoutManager layoutManager;
    /**
     * Chat partner; setFriendCommunication may set it before the views exist, and initMessageList
     * stores an empty Friend here if none was given.
     */
    private Friend friend;
    /**
     * Host activity, cast in initActivity; showing this dialog over any other activity type fails
     * there with ClassCastException.
     */
    private CommunicationActivity communicationActivity;
    private OnSendClickListener onSendClickListener;
    private MediaPlayer buzzMediaPlayer;
    private Vibrator vibrator;
    private Animation buzzAnimation;
    private Animation buzzImageShow;
    /**
     * Message handed over together with the friend; initPersonMessage replays it once after
     * loading the history and then clears it.
     */
    private Message messageTMP;
    /**
     * Receives this user's own typing state so it can be sent out; onTyping and onStopTyping on
     * this class instead show the friend's state.
     */
    private OnTypingCallBack onTypingCallBack;

    /**
     * The arguments bundle stays empty; the friend is supplied afterwards through
     * setFriendCommunication.
     */
    public static MessageDialogFragment newInstance() {
        Bundle args = new Bundle();
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the no-title chat theme to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogChatTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Fills the @BindView fields and wires the @OnClick handler; every view field is null
        // until this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are configured before initData because initMessageList and initPersonMessage write
        // into the bound list and header views.
        initView();
        initData();
    }

    private void initView() {
        tvTyping.setVisibility(View.GONE);
        etChatSender.setOnEditorActionListener(this);
        etChatSender.addTextChangedListener(onTextChangeListener);
        rcChatMessage.addOnItemTouchListener(this);
        // Player for the buzz sound, released in onDestroy.
        buzzMediaPlayer = MediaPlayer.create(getContext(), R.raw.buzz);
    }

    private void initData() {
        // Order matters: the list and adapter, and the animation, vibrator and player, must be
        // ready before initPersonMessage replays a pending message, which may be a buzz that calls
        // buzzView.
        initActivity();
        initMessageList();
        initAnimation();
        initPersonMessage();
    }

    private TextWatcher onTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Without a listener, typing changes go nowhere.
            if (onTypingCallBack == null)
                return;
            // Whitespace-only input counts as not typing: "  " sends onStopTyping and "a" sends
            // onTyping, and every text change fires one of the two.
            if (s.toString().trim().equals("")) {
                onTypingCallBack.onStopTyping();
            } else {
                onTypingCallBack.onTyping();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initActivity() {
        communicationActivity = (CommunicationActivity) getActivity();
        // Registering this fragment routes incoming messages to onReceiver and the friend's typing
        // events to onTyping and onStopTyping.
        communicationActivity.setOnReceiverListener(this);
        communicationActivity.setOnTypingReceiverCallBack(this);
    }

    private void initMessageList() {
        messages = new ArrayList<>();
        String avatar;
        // Own avatar: the stored one if present, otherwise the small Facebook picture for the
        // account's Facebook id; the friend's avatar is chosen the same way below.
        if (Utils.hasAvatar(Application.getInstance().getAccountUser()))
            avatar = Application.getInstance().getAccountUser().getAvatar();
        else
            avatar = Utils.getFacebookPictureUrl(Application.getInstance().getAccountUser().getFacebook_id(), ApiConstant.PICTURE_SMALL);
        // Placeholder, so the friend avatar lookup below has an object to read when no friend has
        // been set yet.
        if (friend == null)
            friend = new Friend();
        String avatarFriend;
        if (Utils.hasAvatar(friend))
            avatarFriend = friend.getAvatar();
        else
            avatarFriend = Utils.getFacebookPictureUrl(friend.getFacebook_id(), ApiConstant.PICTURE_SMALL);
        // The adapter shares the messages list, so adds and clears on that list are what it shows
        // after notifyDataSetChanged.
        messageRecycleViewAdapter = new MessageRecycleViewAdapter(messages, avatar, avatarFriend, false);
        rcChatMessage.setAdapter(messageRecycleViewAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short conversation anchored at the bottom, next to the
        // input field.
        layoutManager.setStackFromEnd(true);
        rcChatMessage.setLayoutManager(layoutManager);
    }

    private void initAnimation() {
        buzzAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_buzz);
        buzzImageShow = AnimationUtils.loadAnimation(getContext(), R.anim.animation_scale_mew_buzz);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        buzzAnimation.setAnimationListener(buzzAnimationListener);
    }

    private void initPersonMessage() {
        if (friend == null)
            return;
        PicassoUtils.with(getContext(), Utils.getAvatarAccountSmall(friend), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
        PicassoUtils.with(getContext(), Utils.getAvatarAccountNormal(friend), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivThumb);
        tvName.setText(friend.getName());
        // Loads both directions of the conversation: the friend as sender with this user as
        // receiver, or the reverse. Consecutive equalTo terms are joined with AND, and or()
        // separates the two pairs.
        messages.addAll(Application.getInstance().getRealm().where(Message.class).beginGroup()
                .equalTo("sender", friend.getUser_id())
                .equalTo("receiver", Application.getInstance().getAccountUser().getUser_id()).or().equalTo("sender", Application.getInstance().getAccountUser().getUser_id())
                .equalTo("receiver", friend.getUser_id()).endGroup().findAll());
        messageRecycleViewAdapter.notifyDataSetChanged();
        // Replays the pending message after the history, so it lands at the end of the list.
        if (messageTMP != null) {
            onMessageReceiver(messageTMP);
            messageTMP = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Frees the buzz player created in initView.
        if (buzzMediaPlayer != null)
            buzzMediaPlayer.release();
        super.onDestroy();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Stops the same fragment from being added twice when show is called while it is already
        // shown.
        if (isAdded())
            return;

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Putting the transaction on the back stack lets a back press pop the dialog.
        ft.addToBackStack(null);
        // Lets the commit go through even after the activity has saved its state; this transaction
        // is then not part of that saved state.
        ft.commitAllowingStateLoss();
    }

    public void setOnTypingCallBack(OnTypingCallBack onTypingCallBack) {
        this.onTypingCallBack = onTypingCallBack;
    }

    /**
     * Always stores the friend and pending message. When the fragment is not attached it stops
     * before touching views, and initPersonMessage picks both up later; when attached it runs now,
     * on a cleared list. Without an own avatar the header uses the normal and large Facebook
     * pictures.
     */
    public void setFriendCommunication(Friend friend, Message message) {
        this.friend = friend;
        this.messageTMP = message;
        if (getActivity() == null)
            return;
        String avatar;
        String avatarLarge;
        if (Utils.hasAvatar(friend)) {
            avatar = friend.getAvatar();
            avatarLarge = avatar;
        } else {
            avatar = Utils.getFacebookPictureUrl(friend.getFacebook_id(), ApiConstant.PICTURE_NORMAL);
            avatarLarge = Utils.getFacebookPictureUrlLarge(friend.getFacebook_id());
        }
        PicassoUtils.with(getContext(), avatar, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
        PicassoUtils.with(getContext(), avatarLarge, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivThumb);
        tvName.setText(friend.getName());
        messages.clear();
        initPersonMessage();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no activity the fragment is detached and there is no back press to forward.
        if (getActivity() == null)
            return;
        getActivity().onBackPressed();
    }

    @Override
    public void onReceiver(Message message) {
        onMessageReceiver(message);
    }

    private void onMessageReceiver(Message message) {
        // Read before the list grows, so the view follows the new message only if the user was
        // already at the bottom, and is not pulled away while reading older messages.
        boolean isLast = isLastPosition();
        // Type "2" is a buzz and is not added to the list, and type "1" is text. Any other type is
        // ignored apart from the scroll.
        if (message.getType().equals("2")) {
            buzzView();
        } else if (message.getType().equals("1")) {
            messages.add(message);
            messageRecycleViewAdapter.notifyDataSetChanged();
        }
        if (isLast)
            rcChatMessage.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
    }

    /**
     * Never returns null; without a friend the caller gets a new empty Friend that is not stored.
     */
    public Friend getFriend() {
        if (friend == null)
            return new Friend();
        return friend;
    }

    private boolean isLastPosition() {
        // True when the last item is visible or the list is empty. With 10 items and position 9
        // visible, 9 >= 9. With no items the manager reports -1, and -1 >= -1. False before
        // initMessageList has created the layout manager.
        return layoutManager != null && layoutManager.findLastVisibleItemPosition() >= messageRecycleViewAdapter.getItemCount() - 1;
    }

    private void buzzView() {
        // Vibrates for 500 ms. Clearing the container's animation first restarts the shake when
        // buzzes arrive in quick succession.
        vibrator.vibrate(500);
        container.clearAnimation();
        container.startAnimation(buzzAnimation);
        buzzMediaPlayer.start();
    }

    private Animation.AnimationListener buzzAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action from the input field, such as the keyboard's send or done key, sends a
        // text message and is consumed.
        switch (v.getId()) {
            case R.id.etChatSender:
                onSendClicked("1");
                return true;
        }
        return false;
    }

    private void onSendClicked(String type) {
        // Nothing is sent or shown while no send listener is set.
        if (onSendClickListener != null) {
            // Blank text blocks only text messages; a buzz goes out even with an empty field and
            // carries whatever trimmed text is there.
            if (etChatSender.getText().toString().trim().equals("") && type.equals("1"))
                return;
            Message message = new Message();
            boolean isLast = isLastPosition();
            message.setSender(Application.getInstance().getAccountUser().getUser_id());
            message.setReceiver(friend.getUser_id());
            message.setMessage(etChatSender.getText().toString().trim());
            message.setType(type);
            if (type.equals("2")) {
                buzzView();
            } else if (type.equals("1")) {
                // A text message is stored and shown locally before the listener hears of it. A
                // buzz only plays locally and is neither stored nor added to the list.
                MessageUtils.updateToDatabase(message, friend);
                messages.add(message);
                messageRecycleViewAdapter.notifyDataSetChanged();
                // The field is cleared only after its text was copied into the message above.
                etChatSender.setText("");
            }
            if (isLast)
                rcChatMessage.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
            // The listener gets the message for both types, after the local handling.
            onSendClickListener.onSendClick(message);
        }
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    @Override
    public void onTyping() {
        // The activity check keeps this from touching views while the fragment is detached.
        if (getActivity() == null)
            return;
        // Shows the friend's name, a space, then the localized typing text.
        tvTyping.setVisibility(View.VISIBLE);
        tvTyping.setText(friend.getName() + " " + getString(R.string.typing));
    }

    @Override
    public void onStopTyping() {
        if (getActivity() == null)
            return;
        tvTyping.setVisibility(View.GONE);
    }

    /**
     * Reached through the click listeners that the view binding installs on these four views.
     */
    @OnClick({R.id.btnBuzz, R.id.rcChatMessage, R.id.btnBack, R.id.btnVideoCall})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rcChatMessage:
                // Tapping the message list hides the soft keyboard.
                Application.getInstance().hideSoftKeyboard(getActivity());
                break;
            case R.id.btnBack:
                getDialog().dismiss();
                onDetach();
                break;
            case R.id.btnBuzz:
                // A buzz goes through the same send path as text, with type "2".
                onSendClicked("2");
                break;
            case R.id.btnVideoCall:
                startVideoCall();
                break;
        }
    }

    private void startVideoCall() {
        // Opens the video call screen as the calling side, passing the friend as the receiver.
        Intent intent = new Intent(getActivity(), VideoCallActivity.class);
        intent.putExtra(VideoCallFragment.ACCOUNT_RECEIVER, friend);
        intent.putExtra(VideoCallFragment.IS_CALLER, true);
        startActivity(intent);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every touch to the list's own scrolling and clicks.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        Application.getInstance().hideSoftKeyboard(getActivity());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
