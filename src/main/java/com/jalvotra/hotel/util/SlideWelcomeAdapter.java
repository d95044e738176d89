/*
 * Supplies welcome-slider pages to a pager, each a freshly inflated view with the title and
 * background drawable found at the same index in the two lists, faded in when created. The page
 * count follows the image list, so the title list needs at least as many entries. Each created
 * view is also its own key, which isViewFromObject matches by identity and destroyItem removes
 * from the container.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.jalvotra.hotel.R;

import java.util.List;

public class SlideWelcomeAdapter extends PagerAdapter {

	private Context context;
	private List<Integer> image;
	private List<Integer> logo;
	private List<String> title;
	
	public SlideWelcomeAdapter(Context context,List<Integer> image, List<String> gettitle) {
		this.context = context;
		this.image 	 = image;
		this.title	 = gettitle;
	}
	
	@Override
	public int getCount() {
		return image.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View itemView = inflater.inflate(R.layout.slider_welcome, null);
	    
	    TextView texttitle = itemView.findViewById(R.id.textView);
	    LinearLayout imageLayout = itemView.findViewById(R.id.linearLayout);
	    
	    texttitle.setText(title.get(position));
	    // Image entries are drawable resource ids set as the layout's background.
	    imageLayout.setBackgroundResource(image.get(position));
	    
	    /* Animation */
	    Animation a = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(),
                R.anim.fade_in);
		imageLayout.startAnimation(a);
	    
	    // The returned view is the key the pager later hands back to isViewFromObject and
	    // destroyItem.
	    container.addView(itemView, 0);
	    return itemView;
	}
	
	 @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView((View) object);
     }
	 
}
