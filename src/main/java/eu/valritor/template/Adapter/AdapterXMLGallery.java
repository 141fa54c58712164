/*
 * Renders a mixed list of XMLGallery entries in which some items are section headers and the
 * others are cards with an image, a name, an HTML description and HTML link text. getView picks
 * one of two layouts for each item from isHeader and fills it. For cards it also starts an
 * asynchronous Glide load of the item's image URL.
 */
package eu.valritor.template.Adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import eu.valritor.template.Model.XMLGallery;
import eu.valritor.template.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter relativo alla presenza di un complesso di immagini
 */
public class AdapterXMLGallery extends ArrayAdapter<XMLGallery> {

	private final Activity context;
	ArrayList<XMLGallery> arr_gallery;

	/**
	 * Scratch references reused by every getView call; they point at the views of whichever row
	 * was built last.
	 */
	ImageView img_logo;
	TextView txt_nome;
	TextView txt_description;
	TextView txt_link;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd");

	public AdapterXMLGallery(Activity context, ArrayList<XMLGallery> arr_gallery) {
		// The layout passed to the superclass is not used for drawing, because getView inflates
		// its own layouts.
		super(context, R.layout.adapter_day, arr_gallery);
		this.context = context;
		this.arr_gallery = arr_gallery;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so a header row is never
		// recycled into a card or the other way round.
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView;
		final XMLGallery item = arr_gallery.get(position);

		// controllo se sono headere
		if (item.isHeader()) {
			rowView = inflater.inflate(R.layout.adapter_imgtext_header, null,
					true);

			txt_nome = rowView.findViewById(R.id.txt_nome);

			txt_nome.setText(item.getDesc1());

		} else {
			rowView = inflater.inflate(R.layout.adapter_imgtext, null, true);

			img_logo = rowView.findViewById(R.id.img_logo);

			txt_description = rowView
					.findViewById(R.id.txt_description);

			txt_nome = rowView.findViewById(R.id.txt_nome);
			txt_link = rowView.findViewById(R.id.txt_link);

			if (item != null) {
				txt_nome.setText(item.getName());
				// FROM_HTML_MODE_LEGACY exists only from API 24 on; older devices use the
				// single-argument fromHtml instead.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					txt_description.setText(Html.fromHtml(item.getDesc2(),
							Html.FROM_HTML_MODE_LEGACY));

				} else {
					txt_description.setText(Html.fromHtml(item
							.getDesc2()));
				}
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					txt_link.setText(Html.fromHtml(item.getText(),
							Html.FROM_HTML_MODE_LEGACY));

				} else {
					txt_link.setText(Html.fromHtml(item
							.getText()));
				}

				if (item.getUrl() != null) {

					// The URL string is the cache signature, which ties the disk cache entry to
					// that URL; RESULT stores the fitted image rather than the original download.
					Glide.with(context)
							.load(item.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT)
							.signature(new StringSignature(String.valueOf(item.getUrl())))
							.dontAnimate()
							.fitCenter()
							.into(img_logo);

				}
			}

		}
		return rowView;
	}

	@Override
	public int getCount() {
		return arr_gallery.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public XMLGallery getItem(int position) {
		return arr_gallery.get(position);
	}

	public ArrayList<XMLGallery> getItems() {
		return arr_gallery;
	}

	/**
	 * Replaces the list read by getView, getCount and getItem; the ArrayAdapter superclass keeps
	 * the list given to its constructor.
	 */
	public void setItems(ArrayList<XMLGallery> arr_gallery) {
		this.arr_gallery = arr_gallery;
	}

}
