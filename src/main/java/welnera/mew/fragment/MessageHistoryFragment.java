/*
 * Lists the stored conversation records from Realm, newest first, and turns a tapped row into a
 * Friend for the listener. onViewCreated builds the adapter and then calls refresh. refresh copies
 * the query results into the records list, which is the adapter's only data, and shows or hides
 * the empty label. Each bound row resolves its partner through toFriend, which prefers the
 * FriendTable row whose user_id matches the record id. refresh returns early while there is no
 * view, so outside callers may call it at any point in the lifecycle.
 */
package welnera.mew.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.model.Friend;
import welnera.mew.model.MessageRecord;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.SmileUtils;
import welnera.mew.utils.Utils;

/**
 * The Messages tab: one row per conversation (MessageRecord), newest first. A tap hands the
 * partner as a Friend to onClickActionListener, which opens the chat.
 */
public class MessageHistoryFragment extends BaseFragment {

    private RecyclerView rcMessage;
    private TextView tvEmpty;
    /**
     * Detached copies of the records, in display order. Each refresh clears and refills it.
     */
    private final List<MessageRecord> records = new ArrayList<>();
    /**
     * Set in onViewCreated, before its first use by refresh.
     */
    private RecyclerView.Adapter<RecordHolder> adapter;
    private OnClickActionListener onClickActionListener;

    /**
     * The arguments Bundle is empty; nothing is read back from it.
     */
    public static MessageHistoryFragment newInstance() {
        Bundle args = new Bundle();
        MessageHistoryFragment fragment = new MessageHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_history, container, false);
        rcMessage = view.findViewById(R.id.rcMessage);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RecordAdapter();
        rcMessage.setLayoutManager(new LinearLayoutManager(getContext()));
        rcMessage.setAdapter(adapter);
        refresh();
    }

    /**
     * Reloads the conversations. CommunicationActivity calls it whenever it updates the unread
     * badge, which follows every stored message.
     */
    public void refresh() {
        // Without a view, rcMessage and tvEmpty belong to no visible layout, so there is nothing
        // to reload.
        if (getView() == null) return;
        records.clear();
        // copyFromRealm returns unmanaged copies, so the list does not change under the adapter
        // when Realm is written later. The descending time sort puts the newest conversation at
        // index 0.
        records.addAll(Application.getInstance().getRealm().copyFromRealm(
                Application.getInstance().getRealm().where(MessageRecord.class).sort("time", Sort.DESCENDING).findAll()));
        // The whole list was replaced, so every row is rebound rather than tracking single
        // changes.
        adapter.notifyDataSetChanged();
        // The label shows only when the query found no records.
        tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // The chat dialog sends Back when it closes, after the user's own messages changed the rows.
    @Override
    public boolean onBackPress() {
        refresh();
        return false;
    }

    // The stored profile when there is one, else what the record holds.
    private Friend toFriend(MessageRecord record) {
        // user_id is queried as a string, so the record id is concatenated onto "". For example,
        // an id of 42 is matched as "42".
        FriendTable table = Application.getInstance().getRealm().where(FriendTable.class)
                .equalTo("user_id", "" + record.getId()).findFirst();
        if (table != null) return table.getFriend();
        // With no stored profile, the Friend is built from the id, name, avatar and Facebook id
        // that the record itself carries.
        Friend friend = new Friend();
        friend.setUser_id("" + record.getId());
        friend.setName(record.getName());
        friend.setAvatar(record.getAvatar());
        friend.setFacebook_id(record.getFacebookID());
        return friend;
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_record, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            MessageRecord record = records.get(position);
            // Runs a Realm lookup on every bind, so the name and avatar follow the current
            // FriendTable row.
            final Friend friend = toFriend(record);
            holder.tvName.setText(friend.getName());
            holder.tvMessage.setText(SmileUtils.getSmiledText(getContext(), record.getLastMessage()));
            holder.tvTime.setText(Utils.getDateValidate(record.getTime()));
            // The count is set even when it is hidden.
            holder.tvUnread.setText("" + record.getUnread());
            // INVISIBLE keeps the badge's space, so rows with and without unread messages keep the
            // same layout.
            holder.tvUnread.setVisibility(record.getUnread() > 0 ? View.VISIBLE : View.INVISIBLE);
            PicassoUtils.with(getContext(), Utils.getAvatarAccountSmall(friend), R.drawable.icon_thumb_empty,
                    R.drawable.icon_thumb_empty, holder.ivAvatar);
            // The listener is read when the tap happens, so one set after binding still receives
            // the tap.
            holder.itemView.setOnClickListener(v -> {
                if (onClickActionListener != null) onClickActionListener.onClicked(friend);
            });
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created.
     */
    private static class RecordHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvMessage;
        TextView tvTime;
        TextView tvUnread;

        RecordHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvUnread = itemView.findViewById(R.id.tvUnread);
        }
    }
}
