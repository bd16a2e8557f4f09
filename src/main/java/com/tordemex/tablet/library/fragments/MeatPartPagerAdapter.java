/*
 * Feeds a ViewPager with one page per meat-part id in pageIds. instantiateItem builds each page
 * fresh: it queries RecipeRepository.getMeatPart with the id and four label strings read from
 * resources in the constructor, loads "images_meat/<filename>.jpg" from the assets and fills four
 * text lines from the first row. The page's root view is both added to the container and returned
 * as the page object; destroyItem removes it and isViewFromObject matches it by identity.
 */
package com.tordemex.tablet.library.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.RecipeRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MeatPartPagerAdapter extends PagerAdapter {
	private Context context;
	LayoutInflater inflater;
	/**
	 * Page position indexes this list, and getCount is its size.
	 */
	private List<Integer> pageIds;
	/**
	 * The four labels are read once here and handed unchanged to every page query.
	 */
	private String label1;
	private String label2;
	private String label3;
	private String label4;
	
	public MeatPartPagerAdapter(Context context, List<Integer> pageIds, LayoutInflater inflater) {
		this.context = context;
		this.pageIds = pageIds;
		this.inflater = inflater;
		this.label1 = context.getString(R.string.meatpart_image_lang1);
		this.label2 = this.context.getString(R.string.meatpart_image_lang2);
		this.label3 = this.context.getString(R.string.meatpart_image_lang3);
		this.label4 = this.context.getString(R.string.meatpart_image_lang4);
	}

	/**
	 * Multiplies by densityDpi / 160, so 10 dp at 240 dpi gives 15 px.
	 */
	public static float dpToPx(float dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		Log.d(MeatPartDetailFragment.class.getCanonicalName(), "Display DensityDPI: " + displayMetrics.densityDpi + ", densitiy:" + displayMetrics.density);
		return (dp * (displayMetrics.densityDpi / 160.0F));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if (object instanceof View) {
			// Pages are the root views added in instantiateItem, so only View objects are removed.
			container.removeView((View) object);
		}
	}

	@Override
	public int getCount() {
		return pageIds.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		GalleryHolder holder = new GalleryHolder();
		// Inflated without a parent; instantiateItem adds it to the container afterwards.
		View rootView = inflater.inflate(R.layout.meatpart_gallery_layout, null);

		holder.image = (ImageView) rootView.findViewById(R.id.meatpart_gallery_image);
		holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.text1 = (TextView) rootView.findViewById(R.id.meatpart_gallery_text_1);
		holder.text2 = (TextView) rootView.findViewById(R.id.meatpart_gallery_text_2);
		holder.text3 = (TextView) rootView.findViewById(R.id.meatpart_gallery_text_3);
		holder.text4 = (TextView) rootView.findViewById(R.id.meatpart_gallery_text_4);
		
		// Only the first row is used: filename is looked up by name, while the four texts are read
		// from columns 1 to 4 by position.
		Cursor cursor = RecipeRepository.getMeatPart(this.pageIds.get(position), label1, label2, label3, label4);
		cursor.moveToFirst();
		int filenameIdx = cursor.getColumnIndex("filename");
		
		InputStream image;
		try {
			image = context.getAssets().open("images_meat/" + cursor.getString(filenameIdx) + ".jpg");
			Drawable d = Drawable.createFromStream(image, null);
			image.close();
			holder.image.setImageDrawable(d);
		} catch (IOException e) {
			// If the image asset cannot be opened the error is printed and the page shows only its
			// texts.
			e.printStackTrace();
		}
		holder.text1.setText(cursor.getString(1));
		holder.text2.setText(cursor.getString(2));
		holder.text3.setText(cursor.getString(3));
		holder.text4.setText(cursor.getString(4));
		// Closed after every column has been copied into the views.
		cursor.close();
		
		// The added view is also the page key that isViewFromObject compares by identity.
		container.addView(rootView);

		return rootView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches only the exact view instance that instantiateItem returned for it.
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
	/**
	 * Groups the views of one page; a new holder is made per page and not stored.
	 */
	class GalleryHolder {
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
	}
}
