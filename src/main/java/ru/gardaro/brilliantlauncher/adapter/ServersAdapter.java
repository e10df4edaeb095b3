/*
 * Shows one horizontal card per server from parallel lists passed in by the caller: a name,
 * current and maximum player counts, three 0/1 flags that toggle badge icons, and a background
 * bitmap. The lists are read by position, so entry i of every list describes the same server.
 * onCreateViewHolder inflates servers_layout_new, ViewHolder looks up the card's views once, and
 * onBindViewHolder copies one position's values into them.
 */
package ru.gardaro.brilliantlauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmeza.cr.R;

import java.util.List;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {

    private List<Integer> mNumber;
    private List<String> mName;
    private List<Integer> mOnline;
    private List<Integer> mOnlineMax;
    private List<Integer> mDoubleExp;
    private List<Integer> mUpdate;
    private List<Integer> mShipping;
    private List<Bitmap> mImage;
    private Context mContext;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public ServersAdapter(Context context, List<Integer> number, List<String> name, List<Integer> online, List<Integer> maxonline, List<Integer> doubleexp, List<Integer> update, List<Integer> shipping, List<Bitmap> image) {
        // Stores references to the caller's lists; none of them is copied here.
        this.mInflater = LayoutInflater.from(context);
        this.mNumber = number;
        this.mName = name;
        this.mOnline = online;
        this.mOnlineMax = maxonline;
        this.mDoubleExp = doubleexp;
        this.mUpdate = update;
        this.mShipping = shipping;
        this.mImage = image;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.servers_layout_new, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every list must hold at least getItemCount() entries, or get throws
        // IndexOutOfBoundsException for this position.
        final String name = mName.get(position);
        final Integer online = mOnline.get(position);
        final Integer maxonline = mOnlineMax.get(position);
        final Integer doubleexp = mDoubleExp.get(position);
        final Integer update = mUpdate.get(position);
        final Integer shipping = mShipping.get(position);
        final Bitmap image = mImage.get(position);
        BitmapDrawable background = new BitmapDrawable(mContext.getResources(), image);
        holder.tvName.setText(name);
        // Current and maximum online go into two texts, e.g. 37 and 100 show as "37" and "/100".
        holder.tvOnline.setText(online.toString());
        holder.tvMaxOnline.setText("/" + maxonline.toString());
        holder.tvBackground.setBackground(background);

        // The flag is unboxed for the switch, so a null entry throws; 1 shows the badge, 0 hides
        // it while keeping its space, and any other value leaves its visibility unchanged.
        switch (doubleexp) {
            case 0:
                holder.tvDoubleExp.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.tvDoubleExp.setVisibility(View.VISIBLE);
                break;
        }
        // Same 0/1 rule as the double-exp badge, applied to the update icon.
        switch (update) {
            case 0:
                holder.tvUpdate.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.tvUpdate.setVisibility(View.VISIBLE);
                break;
        }
        // Same 0/1 rule again, applied to the shipping icon.
        switch (shipping) {
            case 0:
                holder.tvShipping.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.tvShipping.setVisibility(View.VISIBLE);
                break;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The name list sets the row count; the other lists are read at the same positions.
        return mName.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTextNumber;
        TextView tvName;
        TextView tvOnline;
        TextView tvMaxOnline;
        ImageView tvDoubleExp;
        ImageView tvUpdate;
        ImageView tvShipping;
        ImageView tvBackground;

        /**
         * Views are looked up once per holder, so binding only sets values on them.
         */
        ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.textView7);
            tvOnline = itemView.findViewById(R.id.textView9);
            tvMaxOnline = itemView.findViewById(R.id.textView5);
            tvDoubleExp = itemView.findViewById(R.id.imageView10);
            tvUpdate = itemView.findViewById(R.id.imageView6);
            tvShipping = itemView.findViewById(R.id.imageView9);
            tvBackground = itemView.findViewById(R.id.imageView3);
        }

        @Override
        public void onClick(View view) {
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
