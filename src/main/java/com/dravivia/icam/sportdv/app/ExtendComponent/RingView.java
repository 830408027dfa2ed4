/*
 * Draws a bullseye of filled concentric circles, one per entry in ringColors, centred horizontally
 * near the bottom of the screen, with a bitmap drawn over their shared centre. init computes the
 * centre and ring spacing once, from the display size rather than the view size; onDraw then
 * paints the largest circle first, so each smaller one covers its middle.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dravivia.icam.sportdv.app.R;

public class RingView extends View {
    
	public static int ringColors[] = { R.color.ring_color0, R.color.ring_color1,R.color.ring_color2,
        							R.color.ring_color3,R.color.ring_color4,R.color.ring_color5,
        							R.color.ring_color6
        							};
	
	public int centerX = 0;
	public int centerY = 0;
	public int ringStep = 0;
	public int screenWidth = 0 ;
	public int screenHeight = 0 ;
	public int ringWidth = 10;
	Bitmap centerBitmap = null;
	Shader shader = null;

	public Paint paint;
	
    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);	
        
        init();
    }
    
    private void init() {
    	paint = new Paint();
    	paint.setAntiAlias(false);
    	
    	getResources().getDrawable(R.drawable.rotate_ring);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_ring);
    	
    	screenWidth = getResources().getDisplayMetrics().widthPixels;
    	screenHeight = getResources().getDisplayMetrics().heightPixels;
    	// Ring spacing is an eighth of the screen height. For example, a height of 1600 gives
    	// ringStep 200 and centerY = 1600 - 400 + 50 = 1250.
    	ringStep = screenHeight/8;
        centerX = screenWidth/2;
        centerY = screenHeight - ringStep*2 + ringStep/4;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	int ringCount = ringColors.length;
    	for(int i=0; i<ringCount; ++i) {
    		paint.setColor(getResources().getColor(ringColors[i]));
    		// With seven colours the radius falls from 7*ringStep to ringStep, so the outermost
    		// circle is drawn first.
    		int radius = ringStep*(ringCount-i);
    		canvas.drawCircle(centerX, centerY, radius, paint);
    	}
    	
    	// Subtracting half the bitmap's size centres it on the rings.
    	canvas.drawBitmap(centerBitmap, centerX - centerBitmap.getWidth()/2, centerY - centerBitmap.getHeight()/2, new Paint());
    }
}
