/*
 * Shows FwzProduct entries as attention_detail_item rows with an image, a name and a price. The
 * image is fetched through an ImageLoader that the adapter creates once and uses for every row.
 * Tapping a product image opens ImageBrowseActivity and passes the product's pid and cid through
 * that activity's static fields. Row views are cached in the recycled row's tag.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.quicke.ImageBrowseActivity;
import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.FwzProduct;
import com.zenralix.quicke.util.ImageLoader;

public class ProductAdapter extends BaseAdapter{

	private Context context;
	
	private ImageLoader imgLoader;
	
	private FwzProduct[] fwzProducts;
	
	public ProductAdapter(Context context,FwzProduct[] fwzProducts){
		this.context = context;
		
		this.fwzProducts = fwzProducts;
		
		imgLoader = new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		// A null array gives a count of zero, so the list shows no rows.
		return fwzProducts == null ? 0 : fwzProducts.length;
	}

	@Override
	public Object getItem(int position) {
		return fwzProducts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.attention_detail_item, null);
			myView.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
			myView.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			myView.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
			convertView.setTag(myView);
		}else{
			myView = (MyView) convertView.getTag();
		}
		
		final FwzProduct fwzProduct = fwzProducts[position];
		
		// Set on each bind so the image view keeps the loaded picture's aspect ratio, whether the
		// row is new or recycled.
		myView.iv_product_img.setAdjustViewBounds(true);
		imgLoader.DisplayImage(fwzProduct.getImg(), myView.iv_product_img);
		
		myView.tv_product_name.setText(fwzProduct.getPname());
		myView.tv_product_price.setText(fwzProduct.getPrice());
		
		//单图浏览
		myView.iv_product_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both ids are written before startActivity, so they hold this row's product when
				// the activity is launched. A later tap on another row overwrites them.
				ImageBrowseActivity.pid = fwzProduct.getPid();
				ImageBrowseActivity.cid = fwzProduct.getCid();
				context.startActivity(new Intent(context, ImageBrowseActivity.class));
			}
		});
		return convertView;
	}
	
	class MyView{
		
		TextView tv_product_name;
		
		TextView tv_product_price;
		
		ImageView iv_product_img;
		
	}

}
