package ru.gardaro.brilliantlauncher.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmeza.cr.R;

import java.util.List;

/**
 * Horizontal news strip: each row is an image that opens its paired link when tapped. mImage and
 * mUrl are parallel lists, read by the same position and kept by reference.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<Bitmap> mImage;
    private List<String> mUrl;
    private Context mContext;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public NewsAdapter(Context context, List<Bitmap> image, List<String> url_click) {
        this.mInflater = LayoutInflater.from(context);
        this.mImage = image;
        this.mUrl = url_click;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.news_layout_new, parent, false);
        return new ViewHolder(view);
    }

    // binds the image and its click link to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Bitmap image = mImage.get(position);
        // mUrl must hold at least as many entries as mImage, since the row count comes from mImage
        // alone.
        final String url = mUrl.get(position);
        BitmapDrawable background = new BitmapDrawable(mContext.getResources(), image);

        holder.tvBackground.setBackground(background);

        holder.tvBackground.setOnClickListener(v -> {
            // Uri.parse does not validate the string; a link that no installed app can open
            // does nothing.
            Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mContext.startActivity(browser_intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mImage.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView tvBackground;

        ViewHolder(View itemView) {
            super(itemView);

            // This id comes from the com.daasuu.cat R class and must name an ImageView in
            // news_layout_new, or binding throws on a null view.
            tvBackground = itemView.findViewById(com.daasuu.cat.R.id.image);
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
