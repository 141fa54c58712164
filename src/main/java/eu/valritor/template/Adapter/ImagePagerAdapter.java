/*
 * Drives a ViewPager slideshow of gallery images. Each page is inflated on demand, its image is
 * loaded by Glide from the item's image address, and a tap opens the item's link through an
 * ACTION_VIEW intent. instantiateItem adds the page to the pager and returns that page as the key
 * object. isViewFromObject compares that key by identity, and destroyItem removes it again.
 */
package eu.valritor.template.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import eu.valritor.template.Model.Gallery;
import eu.valritor.template.R;

import java.util.ArrayList;

/**
 * Utilizzato per la gallery home in slide show
 */

public class ImagePagerAdapter extends PagerAdapter {
    private Activity _activity;
    private ArrayList<Gallery> arr_gallery;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity, ArrayList<Gallery> arr_gal) {
        this._activity = activity;
        this.arr_gallery=arr_gal;
    }

    @Override
    public int getCount() {
        return arr_gallery.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the inflated page itself, so the page's root view must be a
        // RelativeLayout for this cast to succeed.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay;
        // The page is inflated with attach set to false, so it is added to the container by hand
        // further down.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.item_img_slider, container,
                false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);

        final Gallery gallery=this.arr_gallery.get(position);

        // A page without an image address keeps whatever image the layout itself defines.
        if(gallery.getImg()!=null){
            Glide.with(this._activity)
                    .load(gallery.getImg()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .signature(new StringSignature(String.valueOf(gallery.getImg())))
                    .dontAnimate()
                    .fitCenter()
                    .into(imgDisplay);
        }
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while opening the link, such as a missing address or no app able to
                // handle it, is caught and ignored, so the tap does nothing.
                try {
                    String url = gallery.getUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    _activity.startActivity(i);

                }catch(Exception e){}
            }
        });

        ((ViewPager) container).addView(viewLayout);

        // Returning the view itself lets isViewFromObject and destroyItem work on the same object
        // that was added to the pager.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
