/*
 * Lays out ten digit containers and a back button in a row-major grid, sizing cells from the
 * offered space, optional maximum sizes and an aspect-ratio cap read from XML attributes.
 * onMeasure calls computeLayout to fill cellWidth, cellHeight and the totals, and onLayout then
 * places children by index from those values, so measurement must come before layout. A container
 * click is turned into a digit callback using its label text, and the back button gives press and
 * long-press callbacks. The first click or long click of any kind also fires onStart. After
 * inflation, button images can be swapped, tinted or shuffled, and recycle releases bitmaps and
 * views.
 */
package com.calvenix.applock.lock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.calvenix.applock.R;

import app.prefs.AppUtils;

import java.util.ArrayList;

public class PasswordView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener 
{
	
	/**
	 * Bitmap-backed drawables that applyButtonStyle builds for style 1; recycle frees their
	 * bitmaps and clears these fields.
	 */
	Drawable normalDrawable;
	Drawable selectedDrawable;
    
    
    // PUBLIC INTERFACE
    public interface PasswordListener
    {
        public  void onStart();
        public void onDigitPressed(String d);
        public void onBackPressed();
        public void onBackLongPressed();
    }
    
	private static final String TAG = "PasswordView";
	
    // PRIVATE VAR
    private FrameLayout[] buttonContainers;
	private ImageButton backButton;
	/**
	 * Set on the first click or long click so that onStart reaches the listener only once; no
	 * shown code resets it.
	 */
	private boolean started;
	
	private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Row and column counts default to 3, may be replaced by XML attributes, and are clamped to at
     * least 1 in the constructor.
     */
    private int rowCount = 3;
    private int columnCount = 3;
    private int cellWidth;
    private int cellHeight;
    private int maxWidth;
    private int maxHeight;
    private int totalHeight;
    private int totalWidth;
    /**
     * Padding is copied here in the constructor and the real view padding is then set to zero, so
     * measurement and placement read only these fields.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private PasswordListener listener;
    private int deleteIconRes = R.drawable.passcode_delete;
    private boolean squareChildren;
    /**
     * These caps are enforced in computeLayout; the constructor replaces both with attribute
     * values, defaulting to 1, or with grid-derived values for square children.
     */
    private float heightToWidthRatio = 1.2F;
    private float widthToHeightRatio = 1.2F; 
    /**
     * Haptic feedback stays off until setTactileFeedbackEnabled turns it on.
     */
    private boolean tactileFeedback = false;
    
    /* Digits Order */
    public final String[] digits = 
	{getResources().getString(R.string.num0),
        getResources().getString(R.string.num1),		
        getResources().getString(R.string.num2),		
        getResources().getString(R.string.num3),
        getResources().getString(R.string.num4),
        getResources().getString(R.string.num5),
        getResources().getString(R.string.num6),
        getResources().getString(R.string.num7),
        getResources().getString(R.string.num8),
        getResources().getString(R.string.num9) 
	};
    
    
    /**
     * Scaled user images for style 1, owned by this view until recycle frees them.
     */
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public PasswordView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        
        // The attributes are read inside try so that the TypedArray is recycled in finally even
        // when a read throws.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        
        try 
        {  
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.PasswordView_horizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.PasswordView_verticalSpacing, 0);
            rowCount = a.getInteger(R.styleable.PasswordView_rowCount, rowCount);
            columnCount = a.getInteger(R.styleable.PasswordView_columnCount, columnCount);
            
            // Zero or negative counts become 1, so the divisions in computeLayout and the modulo
            // in onLayout never use zero.
            if (rowCount <= 0) {
                rowCount = 1;
            }
            
            if (columnCount <= 0) {
                columnCount = 1;
            }
            
            maxWidth = a.getDimensionPixelSize(R.styleable.PasswordView_maxWidth, 0); 
            maxHeight = a.getDimensionPixelSize(R.styleable.PasswordView_maxHeight, 0);
            widthToHeightRatio = a.getFloat(R.styleable.PasswordView_widthToHeightRatio, 1F);
            heightToWidthRatio = a.getFloat(R.styleable.PasswordView_heightToWidthRatio, 1F);
            squareChildren = a.getBoolean(R.styleable.PasswordView_squareChildren, false);
        
        } finally {
            a.recycle();
        }

        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingTop = getPaddingTop();
        this.paddingBottom = getPaddingBottom();
        // Padding is zeroed after being saved so it is not applied twice: onLayout adds the saved
        // fields to each child position itself.
        this.setPadding(0, 0, 0, 0);

        // 正方形
        if (squareChildren && horizontalSpacing == verticalSpacing) {
            // With equal spacing, matching the grid's ratio makes cells square; for example, 3
            // columns and 4 rows give widthToHeightRatio 0.75 and heightToWidthRatio about 1.33.
            widthToHeightRatio = (float) columnCount / rowCount;
            heightToWidthRatio = (float) rowCount / columnCount;
        } else if (squareChildren) {
            Log.w(TAG, "To get square children, horizontal and vertical spacing should be set to equal!");
        }
    }
	
	
	/**
	 * Compute totalHeight, totalWidth and cell size
	 * @param width total width
	 * @param height total height
	 * @param widthToHeightRatio align forcibly
	 * @param heightToWidthRatio align forcibly
	 */
	private void computeLayout(int width, int height, int maxWidth, int maxHeight, float widthToHeightRatio, float heightToWidthRatio) 
	{
        // The size is first clamped to a non-zero maxWidth or maxHeight, then trimmed to the
        // aspect caps, then split into equal cells; the totals are rebuilt from the cells so that
        // they drop the integer-division remainder.
        int newW = width;
        int newH = height;
        
        // clamp to the maximum size
        if (maxWidth != 0) 
        {
            newW = Math.min(newW, maxWidth);
        }
        if (maxHeight != 0) 
        {
            newH = Math.min(newH, maxHeight);
        }
        
        float nW = newW;
        float nH = newH;
        float h2w = nH / nW;
        float w2h = nW / nH;
        
        // A narrow area limits height and a wide one limits width; for example, 900 by 1500 with
        // caps of 1.2 gives w2h 0.6, so height becomes min(1500, 1080), which is 1080.
        if (w2h <= widthToHeightRatio) 
        {
            newH = Math.min(newH, (int) (nW * heightToWidthRatio));
        } else if (h2w <= heightToWidthRatio) 
        {
            newW = Math.min(newW, (int) (nH * widthToHeightRatio));
        }
        
        // compute cellWidth and cellHeight
        int hSpacing = horizontalSpacing;
        int vSpacing = verticalSpacing;
        
        int columnCount = this.columnCount;
        int rowCount = this.rowCount;
        
        // Continuing that example with 3 columns, 3 rows, spacing 30 and no padding: cellWidth is
        // (900 - 60) / 3 = 280 and cellHeight is (1080 - 60) / 3 = 340.
        cellWidth = (newW - paddingLeft - paddingRight - (columnCount - 1) * hSpacing) / columnCount;
        cellHeight = (newH - paddingTop - paddingBottom - (rowCount - 1) * vSpacing) / rowCount;
        
        // Compute the real best totalWidth and totalHeight.
        newW = paddingLeft + paddingRight + cellWidth * columnCount + hSpacing * (columnCount - 1);
        // These totals are what onMeasure reports; in the example they come back as exactly 900
        // and 1080, but a remainder would make them smaller than the space offered.
        newH = paddingTop + paddingBottom + cellHeight * rowCount + vSpacing * (rowCount - 1);
        this.totalWidth = newW;
        this.totalHeight = newH;
    }
	
	
	/**
	 * Subtracts the saved padding fields, because the view's own padding was set to zero in the
	 * constructor.
	 */
	public int getUnpaddedWidth() 
	{
        return getWidth() - paddingLeft - paddingRight;
    }
	
    /**
     * Decodes a drawable resource into a bitmap.
     * @param drawableId
     * @return
     */
    private Bitmap loadResourceBitmap(int drawableId) 
    {
        Resources res = this.getContext().getResources();
        return BitmapFactory.decodeResource(res, drawableId);
    }
    
    /**
     * Decodes an image file and scales it to the given size, or returns null if it cannot be decoded.
     * @param path
     * @return
     */
    private Bitmap loadScaledBitmap(String path, int width, int height)
    {
    	// Returns null when the file can't be decoded, so that applyButtonStyle can fall back to
    	// the built-in style.
    	Bitmap temp = BitmapFactory.decodeFile(path);
    	if(temp==null)
    		return null;
    	return Bitmap.createScaledBitmap(temp, width, height, true);
    }


	@Override
	public void onClick(View view) 
	{
		// The start notification comes before the press is handled, so the listener sees onStart
		// before the first digit or back callback.
		if(!started)
		{
			if (listener != null) 
			{
				listener.onStart();
			}
			started = true;
		}
		
		// Before onFinishInflate has found the back button, a click only triggers onStart and is
		// not dispatched.
		if ((view != null)  && (backButton != null)) 
		{
			// Buttons are told apart by id; any other clicked view is treated as a digit
			// container.
			if (view.getId() == backButton.getId()) 
			{
				notifyBackPressed();
			} 
			else 
			{
				dispatchDigit(view);
			}
			
			if (tactileFeedback) 
			{
                try 
                {
                    // These flags make the vibration happen even when haptics are turned off for
                    // the view or in the system settings; any exception is caught and printed.
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	
	private void notifyBackPressed() 
	{
        if (listener != null) 
        {
            listener.onBackPressed();
        }
    }
	
	private void notifyBackLongPressed() 
	{
        if (listener != null) 
        {
            listener.onBackLongPressed();
        }
    }
	
	
    @Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		// button
		buttonContainers = new FrameLayout[10];
		// The array index follows the container ids b0 to b9, so slot i holds the container for
		// digit i until the labels are shuffled.
		int i=0;
		buttonContainers[i++] = findViewById(R.id.container_b0);
		buttonContainers[i++] = findViewById(R.id.container_b1);
		buttonContainers[i++] = findViewById(R.id.container_b2);
		buttonContainers[i++] = findViewById(R.id.container_b3);
		buttonContainers[i++] = findViewById(R.id.container_b4);
		buttonContainers[i++] = findViewById(R.id.container_b5);
		buttonContainers[i++] = findViewById(R.id.container_b6);
		buttonContainers[i++] = findViewById(R.id.container_b7);
		buttonContainers[i++] = findViewById(R.id.container_b8);
		buttonContainers[i++] = findViewById(R.id.container_b9);
		
        // Every digit container reports to this view's onClick.
        for (FrameLayout buttonContainer : buttonContainers) 
        {
        	buttonContainer.setOnClickListener(this);
        }
        
        // backbutton
        backButton = findViewById(R.id.numlock_bRight);
        // The back button gets the delete icon and both listeners, so it takes part in onClick and
        // onLongClick.
        backButton.setImageResource(deleteIconRes);
        backButton.setOnClickListener(this);
        backButton.setOnLongClickListener(this);
	}
	
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		// Children are placed in index order, row by row, from the cell size set in onMeasure; for
		// example, with 3 columns child 4 lands in column 1, row 1.
		int childCount = getChildCount();
		for(int i=0; i<childCount; i++)
		{
			View child = getChildAt(i);
			 
			int childLeft = paddingLeft + (cellWidth + horizontalSpacing) * (i % columnCount);
	        int childTop = paddingTop + (cellHeight + verticalSpacing) * (i / columnCount);
	            
	    // Place the view.
	        child.layout(childLeft, childTop, childLeft +  cellWidth, childTop + cellHeight);
	    }
	}
	
	
    @Override
	public boolean onLongClick(View view) 
	{
		if(!started)
		{
			if (listener != null) 
			{
				listener.onStart();
			}
			started = true;
		}
		
		// A long press on any view other than the back button gets only onStart and feedback.
		if (view.getId() == backButton.getId()) {
            notifyBackLongPressed();
        }
		
		 if (tactileFeedback) 
		 {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
         }
        
		// Returning true consumes the long press, so the platform does not also deliver onClick
		// for the same touch.
		return true;
	}
	
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        
        // When the spec's own size is passed in, resolveSize returns that size for EXACTLY and
        // AT_MOST, so the grid starts from the full space offered before computeLayout shrinks it.
        totalWidth = resolveSize(w, widthMeasureSpec);
        totalHeight = resolveSize(h, heightMeasureSpec);
        
        computeLayout(totalWidth, totalHeight, maxWidth, maxHeight, widthToHeightRatio, heightToWidthRatio);
       
        // Each child is measured at exactly one cell, matching the bounds that onLayout gives it.
        w = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        h = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        
        // Measure children
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) 
        {
            View child = getChildAt(i);
            measureChild(child, w, h);
        }
        
        setMeasuredDimension(totalWidth, totalHeight);
    }
	
	
	/**
	 * 
	 * @param visibility
	 */
	public void setBackButtonVisibility(int visibility) 
	{
        if (backButton != null) 
        {
            backButton.setVisibility(visibility);
        }
    }
	
	
	/**
	 * 
	 * @param textColor
	 */
	public void setButtonColor(int textColor) 
	{
		for (FrameLayout buttonContainer : buttonContainers) 
		{
			// Relies on each container holding its image at child index 0 and its digit label at
			// index 1.
			TextView numText = (TextView) buttonContainer.getChildAt(1);
			if (numText != null) 
			{
				numText.setTextColor(textColor);
			}
		}
		
		
		// The delete icon is loaded fresh from resources and tinted, replacing the icon that
		// onFinishInflate set.
		Drawable deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.passcode_delete, null);
 		AppUtils.tintDrawable(deleteIcon, textColor);
 		backButton.setImageDrawable(deleteIcon);
	}


	
	/**
	 * 
	 * @param horizontalSpacing horizontalSpacing
	 */
	public void setHorizontalSpacing(int horizontalSpacing) 
	{
	       // No layout is requested here, so the new spacing takes effect at the next measure
	       // pass.
	       this.horizontalSpacing = horizontalSpacing;
	}
	
	
	public void setListener(PasswordListener listener) 
	 {
	        this.listener = listener;
	 }
	 
	 /**
	 * Shuffles the digits over the buttons when enabled.
	 * @param randomPassKey
	 */
	public void setRandomPasswordKey(boolean randomPassKey) 
	 {
	        // This local list hides the digits field and acts as a pool that is drawn from without
	        // putting items back.
	        ArrayList<String> digits = new ArrayList<String>(this.digits.length);
	        // When the flag is false, the labels keep whatever text they already have.
	        if (randomPassKey) 
	        {
	        	for (String digit : this.digits) 
	        	{
	        		digits.add(digit);
	        	}
	            for (FrameLayout buttonContainer : buttonContainers) 
	            {
	                TextView numText = (TextView) buttonContainer.getChildAt(1);
	                if (numText != null) 
	                {
	                    // Math.random() times the size, cast to int, gives an index from 0 to size
	                    // - 1; removing the pick stops a digit from repeating, so ten containers
	                    // get each of the ten digits once.
	                    numText.setText(digits.remove((int)(Math.random() * digits.size() )));
	                }
	            }
	        }
	   }
	
	
	/**
	 * 
	 * @param tactileFeedbackEnabled
	 */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) 
	{
        tactileFeedback = tactileFeedbackEnabled;
    }

	
	 /**
	 * 
	 * @param verticalSpacing
	 */
	 public void setVerticalSpacing(int verticalSpacing) 
	 {
	        this.verticalSpacing = verticalSpacing;
	 }
	
	 
	 
	 public void recycle() 
	 {
		 try
		 {
			// Clearing the back button reference makes onClick ignore later clicks, apart from
			// onStart.
			if(backButton != null)
				backButton = null;
			
			// The bitmaps owned by this view are recycled before their references are dropped, so
			// nothing here may draw them afterwards.
			if(normalBitmap!=null)
			{
				normalBitmap.recycle();
				normalBitmap = null;
			}
			if(selectedBitmap!=null)
			{
				selectedBitmap.recycle();
				selectedBitmap = null;
			}
			if(normalDrawable!=null && (normalDrawable instanceof BitmapDrawable))
			{
				Bitmap temp = ((BitmapDrawable)normalDrawable).getBitmap();
				if(temp!=null)
					temp.recycle();
				normalDrawable = null;
			}
			if(selectedDrawable!=null && (selectedDrawable instanceof BitmapDrawable))
			{
				Bitmap temp = ((BitmapDrawable)selectedDrawable).getBitmap();
				if(temp!=null)
					temp.recycle();
				selectedDrawable = null;
			}
			
			// Each container's image is cleared and its children removed; buttonContainers then
			// becomes null, so methods that loop over it must not be called after recycle.
			for(FrameLayout container:buttonContainers)
			{
				ImageView imgView = (ImageView)container.getChildAt(0);
				if(imgView!=null)
					imgView.setImageDrawable(null);
				
				container.removeAllViews();
					
			}
			buttonContainers = null;
			
			listener = null;
		 }catch(Exception e)
		 {
			 // Any failure part-way is printed, and the fields not yet cleared keep their values.
			 e.printStackTrace();
		 }
	}
	 
	 
	/**
	 * Style 0 uses the built-in button background, style 1 uses images loaded from the given paths.
	 */
	public void applyButtonStyle(int buttonStyle, String nBtnPath, String sBtnPath, int colorFilter, boolean colorFilterEnabled)
	{
		// Values other than 0 and 1 leave the buttons unchanged.
		switch (buttonStyle) 
		{
		case 0:
			for (FrameLayout buttonContainer : buttonContainers) 
			{
				ImageView num = (ImageView)buttonContainer.getChildAt(0);
				if (num != null) 
				{
					num.setImageResource(R.drawable.password_btn_style_one_selector_p);
				}
			}
			backButton.setBackgroundResource(R.drawable.password_btn_style_one_selector_p);
			break;
		
		case 1:
			// The built-in circle image only supplies the target size, so custom images are scaled
			// to match the default button frame.
			Bitmap normalF = loadResourceBitmap(R.drawable.password_circle_normal);
			
			int frameWidth = normalF.getWidth();
			int frameHeight = normalF.getHeight();
			
			normalBitmap = loadScaledBitmap(nBtnPath, frameWidth, frameHeight);
            selectedBitmap = loadScaledBitmap(sBtnPath, frameWidth, frameHeight);
            
            // If either image can't be decoded, the built-in style 0 is applied instead.
            if(normalBitmap==null || selectedBitmap==null)
            {
            	applyButtonStyle(0, null, null, 0, colorFilterEnabled);
            	return;
            }
            
            normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
            selectedDrawable = new BitmapDrawable(getResources(), selectedBitmap);
            // On Lollipop and later the drawables themselves are passed to AppUtils.tintDrawable;
            // on older versions each ImageView gets a color filter in the loop below.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && colorFilterEnabled)
            {
            	AppUtils.tintDrawable(normalDrawable,colorFilter);
            	AppUtils.tintDrawable(selectedDrawable,colorFilter);
            }
            
            
            
				for (FrameLayout buttonContainer : buttonContainers) 
				{
					ImageView num = (ImageView)buttonContainer.getChildAt(0);
	              	if (num != null) 
	              	{
	              		// Each container gets its own StateListDrawable, but all of them wrap the
	              		// same two shared drawables.
	              		num.setImageDrawable(buildStateDrawable(normalDrawable,selectedDrawable));
	                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP && colorFilterEnabled)
	                    {
	                    	num.setColorFilter(colorFilter);
	                    }
	                } 
				}
			break;
		}
	}
	
	
	/**
	 * 
	 * @param normalStateBitmap
	 * @param selectedStateBitmap
	 * @return
	 */
	private StateListDrawable buildStateDrawable( Drawable normalStateBitmap, Drawable selectedStateBitmap )
	{
        // A StateListDrawable uses the first entry that matches, so pressed and enabled shows the
        // selected image and the wildcard comes last.
        StateListDrawable newDrawable = new StateListDrawable();
		newDrawable.addState( new int[]{ -android.R.attr.state_pressed, android.R.attr.state_enabled}, normalStateBitmap );
		newDrawable.addState( new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedStateBitmap );
        // The wildcard catches every other state, such as disabled, and shows the normal image.
        newDrawable.addState( StateSet.WILD_CARD, normalStateBitmap );
       	return newDrawable;
	}
	
	
	
	/**
	 * Reports the digit of the pressed button to the listener.
	 * @param view
	 */
	private void dispatchDigit(View view) 
	{
        final FrameLayout container = (FrameLayout) view;
        // The digit comes from the label shown, not from the container's position, so shuffled
        // buttons report the digit the user sees.
        TextView numText = (TextView) container.getChildAt(1);
        if (numText == null) 
        {
            return;
        }
        final String digit = numText.getText().toString();
        
         // Posting puts the callback after the current click handling, so the listener runs on a
         // later pass of the UI message queue.
         post(new Runnable() 
         {
             @Override
             public void run() 
             {
            	 if (listener != null) 
            	 {
            		 listener.onDigitPressed(digit);
            		 // The back button is shown only after a digit has been delivered to a
            		 // listener.
            		 setBackButtonVisibility(View.VISIBLE);
            	 }
             }
         });
    }
	
}
