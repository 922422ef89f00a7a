/*
 * Binds each Message to a row by comparing its sender with the session user's id. That one test
 * decides the row's side, which avatar view shows, which avatar URL loads, and the bubble and text
 * colours. overVideo swaps in translucent bubbles. The message list is held as given, so callers
 * add to it and then notify.
 */
package welnera.mew.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Message;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.SmileUtils;

/**
 * Chat rows: the user's own messages on the right with their avatar, the partner's on the left.
 * overVideo draws see-through bubbles for the chat laid over a call.
 */
public class MessageRecycleViewAdapter extends RecyclerView.Adapter<MessageRecycleViewAdapter.ViewHolder> {
    /**
     * Application context, so inflation and resources do not depend on an activity.
     */
    private Context context = Application.getInstance().getApplicationContext();
    private List<Message> messages;
    private String myAvatar;
    private String partnerAvatar;
    private boolean overVideo;

    public MessageRecycleViewAdapter(List<Message> messages, String myAvatar, String partnerAvatar, boolean overVideo) {
        this.messages = messages;
        this.myAvatar = myAvatar;
        this.partnerAvatar = partnerAvatar;
        this.overVideo = overVideo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = messages.get(position);
        // A null sender counts as the partner's.
        boolean mine = Application.getInstance().getAccountUser().getUser_id().equals(message.getSender());
        ((LinearLayout) holder.itemView).setGravity((mine ? Gravity.END : Gravity.START) | Gravity.BOTTOM);
        // Both avatar views are set on every bind, because recycled rows keep the previous row's
        // visibility.
        holder.ivAvatar.setVisibility(mine ? View.GONE : View.VISIBLE);
        holder.ivMyAvatar.setVisibility(mine ? View.VISIBLE : View.GONE);
        PicassoUtils.with(context, mine ? myAvatar : partnerAvatar, R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty, mine ? holder.ivMyAvatar : holder.ivAvatar);
        // Emoji codes such as ":12:" become images.
        holder.tvMessage.setText(SmileUtils.getSmiledText(context, message.getMessage()));

        GradientDrawable bubble = new GradientDrawable();
        // 14 dp in pixels: at density 3 the radius is 42 px.
        bubble.setCornerRadius(14 * context.getResources().getDisplayMetrics().density);
        // Over video, alpha 0x99 is about 60% opaque and 0x66 about 40%, so the call stays visible
        // behind the bubbles.
        if (overVideo)
            bubble.setColor(mine ? 0x9900BCD5 : 0x66000000);
        else
            bubble.setColor(mine ? context.getResources().getColor(R.color.mew_color) : 0xFFEEEEEE);
        holder.tvMessage.setBackground(bubble);
        // White text on every over-video bubble and on the user's own; dark text only for the
        // partner's opaque grey bubble.
        holder.tvMessage.setTextColor(overVideo || mine ? Color.WHITE : context.getResources().getColor(R.color.text_mew_black));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        ImageView ivMyAvatar;
        TextView tvMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            ivMyAvatar = itemView.findViewById(R.id.ivMyAvatar);
            tvMessage = itemView.findViewById(R.id.tvMessage);
        }
    }
}
