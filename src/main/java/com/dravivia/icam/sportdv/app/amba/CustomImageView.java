/*
 * Keeps a height-to-width ratio, set from XML or setRatio, when the parent fixes exactly one side:
 * the other side is derived from that one. In every other case, and when the ratio is 0, ImageView
 * measures normally.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivia.icam.sportdv.app.R;

public class CustomImageView extends ImageView{
	private float ratio;//高/宽
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
		// Index 0 is the first attribute of the CustomImageView styleable; it defaults to 0, and 0
		// leaves measuring to ImageView.
		ratio=array.getFloat(0, 0.0f);
	}
	@Override
	protected void onMeasure(int widthMeasure, int heightMeasure) {  
       //  父容器决定的高宽
		int width=MeasureSpec.getSize(widthMeasure);
		int widthMode=MeasureSpec.getMode(widthMeasure);
		int height=MeasureSpec.getSize(heightMeasure);
		int heightMode=MeasureSpec.getMode(heightMeasure);
		if(widthMode==MeasureSpec.EXACTLY&&heightMode!=MeasureSpec.EXACTLY&&ratio!=0)
			heightMeasure=MeasureSpec.makeMeasureSpec((int)(ratio*width+0.5f), MeasureSpec.EXACTLY);
		else if(widthMode!=MeasureSpec.EXACTLY&&heightMode==MeasureSpec.EXACTLY&(ratio!=0))
			widthMeasure=MeasureSpec.makeMeasureSpec((int)(height/ratio+0.5f),MeasureSpec.EXACTLY);
		else {
			super.onMeasure(widthMeasure, heightMeasure);
			return;
		}
		setMeasuredDimension(widthMeasure, heightMeasure);//保存大小
	}
	/**
	 * Does not request a new layout, so a new ratio only applies at the next measure pass.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
}
