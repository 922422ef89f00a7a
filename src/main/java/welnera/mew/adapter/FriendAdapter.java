/*
 * Shows a list of Friend entries in a RecyclerView, one item_friend row each, and passes taps on
 * rows and on the accept and deny buttons to listeners set by the caller. onCreateViewHolder
 * inflates a row and ViewHolder binds its views through ButterKnife. onBindViewHolder then fills
 * in the name, location and avatar, and uses the friend's type to pick which action controls show.
 * The list is kept by reference, so after changing it the caller must call a RecyclerView notify
 * method. The accept and deny buttons are wired only if the action listener is already set when a
 * row is bound.
 */
package welnera.mew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.adapter.callback.OnAccountSelected;
import welnera.mew.adapter.callback.OnFriendActionClickedListener;
import welnera.mew.model.Account;
import welnera.mew.model.Friend;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    public final static int SETTING = 835;
    /**
     * Application context from the Application singleton, used for inflating rows, loading images
     * and reading drawables.
     */
    private Context context = Application.getInstance().getApplicationContext();
    private List<Friend> friends;
    private LayoutInflater inflater;
    private OnOptionClicked onOptionClicked;
    private OnFriendActionClickedListener onFriendActionClickedListener;
    private OnAccountSelected onAccountSelected;

    /**
     * Keeps the given list itself, not a copy; getItemCount and onBindViewHolder read it on every
     * call.
     */
    public FriendAdapter(List<Friend> friends) {
        this.friends = friends;
        inflater = LayoutInflater.from(context);
    }

    public void setOnOptionClicked(OnOptionClicked onOptionClicked) {
        this.onOptionClicked = onOptionClicked;
    }

    public void setOnFriendActionClickedListener(OnFriendActionClickedListener onFriendActionClickedListener) {
        this.onFriendActionClickedListener = onFriendActionClickedListener;
    }

    public void setOnAccountSelected(OnAccountSelected onAccountSelected) {
        this.onAccountSelected = onAccountSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // onAccountSelected is read when the click happens, so a listener set after binding still
        // gets clicks; the friend comes from the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAccountSelected != null)
                    onAccountSelected.onSelected(friends.get(position));
            }
        });

        final Friend account = friends.get(position);
        holder.tvName.setText(account.getName());

        Application.getInstance().setTextLocationData(account, holder.tvLocation);

        // A friend with an avatar gets that URL; otherwise a Facebook picture URL is built from
        // facebook_id at PICTURE_NORMAL size. Both paths pass icon_thumb_empty for both drawable
        // arguments.
        if (Utils.hasAvatar(account)) {
            PicassoUtils.with(context, account.getAvatar(),
                    R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, holder.ivAvatar);
        } else
            PicassoUtils.with(context, Utils.getFacebookPictureUrl(account.getFacebook_id(), ApiConstant.PICTURE_NORMAL),
                    R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, holder.ivAvatar);

        //check friend.
        switch (account.getTypeFriend()) {
            // Each case sets both rlAcceptFriend and btnAddFriend, so a recycled row does not keep
            // the previous friend's controls. A type outside 0 to 4 leaves them as the row's last
            // binding had them.
            case 0:
                holder.rlAcceptFriend.setVisibility(View.INVISIBLE);
                holder.btnAddFriend.setVisibility(View.VISIBLE);
                holder.btnAddFriend.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add_friend_profile));
                break;

            case 1:
                holder.rlAcceptFriend.setVisibility(View.INVISIBLE);
                holder.btnAddFriend.setVisibility(View.VISIBLE);
                holder.btnAddFriend.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_friend));
                break;
            case 2:
                holder.btnAddFriend.setVisibility(View.VISIBLE);
                holder.btnAddFriend.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_invited));
                holder.rlAcceptFriend.setVisibility(View.INVISIBLE);
                break;
            case 3:
                holder.rlAcceptFriend.setVisibility(View.VISIBLE);
                holder.btnAddFriend.setVisibility(View.INVISIBLE);
                break;
            case 4:
                holder.btnAddFriend.setVisibility(View.VISIBLE);
                holder.btnAddFriend.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_friend_block));
                // GONE removes the bar and the settings button from the layout, unlike INVISIBLE
                // in the other cases, which keeps their space.
                holder.rlAcceptFriend.setVisibility(View.GONE);
                holder.btnSetting.setVisibility(View.GONE);
                break;
        }

        // With no action listener, binding ends here: accept and deny keep whatever listeners the
        // holder already had, and btnSetting and ivStatus are not updated.
        if (onFriendActionClickedListener == null)
            return;

        // Both callbacks pass only the user id of the friend captured in this bind.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendActionClickedListener.onAcceptFriendClicked(account.getUser_id());
            }
        });
        holder.btnDenied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendActionClickedListener.onDeniedFriendClicked(account.getUser_id());
            }
        });

        holder.btnSetting.setVisibility(View.GONE);

        // Online state is read once at bind time, so the dot changes only when the row is bound
        // again. INVISIBLE keeps its space so the row layout does not shift.
        holder.ivStatus.setVisibility(FriendRequestManager.getManager().isOnline(account.getUser_id()) ? View.VISIBLE : View.INVISIBLE);


    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * ButterKnife.bind in the constructor fills these fields through the matching _ViewBinding
     * class, which writes them directly, so they must not be private.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btnSetting)
        ImageView btnSetting;
        @BindView(R.id.ivAvatar)
        CircularImageView ivAvatar;
        @BindView(R.id.ivStatus)
        CircularImageView ivStatus;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvLocation)
        TextView tvLocation;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.btnAccept)
        TextView btnAccept;
        @BindView(R.id.btnDenied)
        TextView btnDenied;
        @BindView(R.id.rlAcceptFriend)
        LinearLayout rlAcceptFriend;
        @BindView(R.id.lnBody)
        LinearLayout lnBody;

        @BindView(R.id.btnAddFriend)
        ImageView btnAddFriend;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnOptionClicked {
        void onOption(Account account, int option);
    }
}
