/*
 * Supplies the cells of an emoji grid or list from EmojiSmile items, playing each item's GIF
 * resource in a GifImageView. getView inflates item_emoji only when no recycled view is passed in,
 * and keeps a ViewHolder in the view's tag so reused cells skip findViewById. Each call decodes a
 * new GifDrawable from the item's drawable resource id.
 */
package welnera.mew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.EmojiSmile;

public class KeyboardEmotionAdapter extends BaseAdapter {
    private Context context;
    private List<EmojiSmile> smiles;
    private LayoutInflater inflater;

    public KeyboardEmotionAdapter(List<EmojiSmile> smiles) {
        this.smiles = smiles;
        context = Application.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return smiles.size();
    }

    @Override
    public Object getItem(int i) {
        return smiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart; BaseAdapter's hasStableIds is
        // not overridden and stays false.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_emoji, viewGroup, false);
            holder = new ViewHolder();
            holder.ivContent = view.findViewById(R.id.ivContent);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        try {
            // A new GifDrawable is made on every call, including for recycled views. If the
            // resource cannot be read, the stack trace is printed and the cell keeps whatever
            // drawable it had before.
            holder.ivContent.setImageDrawable(new GifDrawable(context.getResources(), smiles.get(i).getDrawable()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class ViewHolder {
        GifImageView ivContent;
    }
}
