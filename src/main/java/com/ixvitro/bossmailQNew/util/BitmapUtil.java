/*
 * Decodes, scales, rotates, masks and composes Android bitmaps for head pictures, QR code cards,
 * asset images and picked photos, all sharing one static cache keyed by strings. Most loaders
 * build a key from the source and the target size. On a hit they return the cached bitmap;
 * otherwise they decode, transform and store the result through addBitmap. Many decode steps catch
 * OutOfMemoryError, ask for garbage collection and retry once, returning null or a partial result
 * if the retry also fails. File loaders first decode only the bounds to choose inSampleSize, then
 * decode for real with the same options object.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.custom.ImageSoftReference;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class BitmapUtil {

	public static final int MAX_IMAGE_HEIGHT_DIP = 120;
	public static final int MAX_IMAGE_WIDTH_DIP = 120;
	/**
	 * getPicBitmap converts this 200 dp pair to pixels and uses it as its sampling box.
	 */
	public static final int MAX_IMAGE_HEIGHT_DIP_200 = 200;
	public static final int MAX_IMAGE_WIDTH_DIP_200 = 200;
	/**
	 * getBitmapByResIdAndKey doubles this half-width, so backgrounds made with it are 120x120 px.
	 */
	public static final int CIRCLE_IMAGE_BG_HALFWIDTH = 60;
	/**
	 * The sides that getCircleHeadPic and getRectHeadPic scale to, 114 and 116, are twice these
	 * half-widths.
	 */
	private static final int CIRCLE_IMAGE_HALFWIDTH = 57;
	private static final int HEAD_IMAGE_HALFWIDTH = 58;
	public static final int COMPRESS_IMAGE_WIDTH_PX = 960;
	public static final int COMPRESS_IMAGE_HEIGHT_PX = 960;
	/**
	 * 5 MiB, or 5,242,880 bytes; getCustomFaceFromPath skips any file at or above this size.
	 */
	public static final int MAX_IMAGE_SIZE = 1024 * 1024*5;
	
	/**
	 * Maps cache keys to reference wrappers around bitmaps; once a wrapper's bitmap is cleared,
	 * getFromCache returns null for that key until the key is stored again.
	 */
	private static HashMap<String,ImageSoftReference> cacheMap = new HashMap<String, ImageSoftReference>();
	/**
	 * Queue given to every ImageSoftReference made in addBitmap; cleanCache drains it and removes
	 * the matching keys from cacheMap.
	 */
	private static ReferenceQueue<Bitmap>queue = new ReferenceQueue<Bitmap>();
	
	private static final Logger logger = Logger.getLogger("");
	
    /**
     * Loads a drawable resource scaled by the same factor on both axes and caches it under resId
     * and scale; for example, resource 7 at 0.5 uses the key "7_0.5".
     */
    public static Bitmap decodeResource(int resId, float scale, Context context) {
    	String cacheKey = resId + "_" + scale;
    	
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
    	
    	Bitmap btBitmap = null;
		try {
			Bitmap srcBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
	    	
	    	Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			
			btBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
	    	
	    	if(btBitmap != null)
        		addBitmap(cacheKey,btBitmap);
	    	
    		return btBitmap;
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + resId);
			// The retry decodes again at a fixed 0.7 factor, whatever scale was asked, and stores
			// the result under the same key, so later hits on this key return the 0.7 copy; null
			// comes back only if the retry fails too.
			System.gc();
			Thread.yield();
			
			try {
				Bitmap srcBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
		    	
		    	Matrix matrix = new Matrix();
				matrix.postScale(0.7f, 0.7f);
				
				btBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		    	
		    	if(btBitmap != null)
	        		addBitmap(cacheKey,btBitmap);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
			
			return btBitmap;
		}
    }
    
    /**
     * Scales a resource so its height becomes width pixels, keeping the aspect ratio, and caches
     * it with a "_pic" suffix; for example, a 200x100 source with width 50 gives scale 0.5 and a
     * 100x50 bitmap.
     */
    public static Bitmap decodeResource(int resId, Context context, int width) {
    	String cacheKey = resId + "_" + width + "_pic";
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null) {
    		return cacheBitmap;
    	}
    	
    	Bitmap btBitmap = null;
		try {
			Bitmap srcBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
			
			float scale = (float) width / srcBitmap.getHeight();
	    	Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			
			btBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
	    	
	    	if(btBitmap != null)
        		addBitmap(cacheKey,btBitmap);
	    	
    		return btBitmap;
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + resId);
			System.gc();
			Thread.yield();
			
			try {
				Bitmap srcBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId);
		    	
		    	Matrix matrix = new Matrix();
				// As in the other overload, the fallback uses 0.7 instead of the width-derived
				// scale.
				matrix.postScale(0.7f, 0.7f);
				
				btBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		    	
		    	if(btBitmap != null)
	        		addBitmap(cacheKey,btBitmap);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
			
			return btBitmap;
		}
    }
    
    /**
     * Drops the entry that decodeResource(resId, context, width) stores, so the next call decodes
     * again.
     */
    public static void removeBitmap(int resId, int width) {
    	String cacheKey = resId + "_" + width + "_pic";
    	cacheMap.remove(cacheKey);
    }
    
    /**
     * Allocates a blank ARGB_8888 bitmap at 4 bytes per pixel; on OutOfMemoryError it also purges
     * cleared cache entries before its single retry, and returns null if that retry fails.
     */
    public static Bitmap createBitmapArgb888(int w, int h) {
    	Bitmap btBitmap = null;
		try {
			btBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    	return btBitmap;
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom...");
			System.gc();
			cleanCache();
			Thread.yield();
			
			try {
				btBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
			
			return btBitmap;
		}
    }
    
    /**
     * Same flow as createBitmapArgb888, but in ARGB_4444, which takes 2 bytes per pixel, half the
     * memory.
     */
    public static Bitmap createBitmap(int w, int h) {
    	Bitmap btBitmap = null;
		try {
			btBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
	    	return btBitmap;
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom...");
			System.gc();
			cleanCache();
			Thread.yield();
			
			try {
				btBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
			
			return btBitmap;
		}
    }
    
    /**
     * Side in pixels of the QR matrix asked from the encoder; getQRCodeCardBm scales its crop back
     * to this size.
     */
    private static final int QRCODE_CARD_WIDEHT = 600;
	/**
	 * Half-side passed to getBitmapByResIdAndKey, which doubles it, so the card background is 620
	 * px square.
	 */
	private static final int QRCODE_CARD_BG_WIDEHT = 310;
	
	/**
	 * Builds a 600 px QR code for str, crops and rescales it, and places it on a card background
	 * with the current account's head picture in the middle. On the 620 px background the code
	 * covers 10..610 and the 116 px head covers 252..368, centred on 310. Throws WriterException
	 * when encoding fails.
	 */
	public static Bitmap Create2DCode(String str) throws WriterException {  
	    String str2 = str;  
	    try {  
	        // Re-reads the platform-default bytes as ISO-8859-1 so each byte becomes one char;
	        // ISO-8859-1 is the encoder's default QR character set, so the original bytes reach
	        // the symbol unchanged.
	        str2 = new String(str.getBytes(), "ISO-8859-1");  
	    } catch (UnsupportedEncodingException e1) {  
	        e1.printStackTrace();  
	    }  
	    BitMatrix matrix = null;  
	    Hashtable<EncodeHintType, ErrorCorrectionLevel> hst = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();  
	    // Level M can recover about 15% of the codewords.
	    hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M) ;
	    matrix = new MultiFormatWriter().encode(str2, BarcodeFormat.QR_CODE, QRCODE_CARD_WIDEHT, QRCODE_CARD_WIDEHT,hst);// 这里设置自己需要的宽高
	    
	    // getRectHeadPic stretches the head to 116x116 px.
	    Bitmap personHead = BitmapUtil.getRectHeadPic(GlobalData.currentAccount.person.getHeadPic(GlobalData.globalContext));
	    
	    Bitmap CodeBg = BitmapUtil.getBitmapByResIdAndKey(R.drawable.qrcode_card_bg, "qrcode_card_bg", QRCODE_CARD_BG_WIDEHT,QRCODE_CARD_BG_WIDEHT);
	    int width = matrix.getWidth();  
	    int height = matrix.getHeight();  
	    int[] pixels = new int[width * height];  
	
	    // Fills a row-major ARGB array at index y*width+x, using opaque black for set modules and
	    // opaque white for the rest.
	    for (int y = 0; y < height; y++)  
	    {  
	        for (int x = 0; x < width; x++)  
	        {  
	            if (matrix.get(x, y))  
	                pixels[y*width + x] = 0xff000000;  
	            else  
	                pixels[y*width + x] = 0xffffffff;  
	        }  
	    }  
	    
	    Bitmap QRCodeBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
	    QRCodeBm.setPixels(pixels, 0, width, 0, 0, width, height);  
	    // The card is composed first and the head second, so the head is drawn over the centre of
	    // the code; each toCombinBitmap call draws on top of the previous result.
	    QRCodeBm = toCombinBitmap(CodeBg,getQRCodeCardBm(QRCodeBm),10,10);
	    QRCodeBm = toCombinBitmap(QRCodeBm, personHead,252,252);
	    
	    
	    return QRCodeBm;
	} 
	
	/**
	 * Keeps a 510 px square covering pixels 45..554 on each axis, then stretches it back to
	 * 600x600 without filtering. The input must be at least 555 px on each side or createBitmap
	 * throws.
	 */
	public static Bitmap getQRCodeCardBm(Bitmap bm1){
		int halfWidth  = 45;  

		bm1 = Bitmap.createBitmap(bm1, halfWidth ,halfWidth, 510, 510);
        
        Matrix matrix = new Matrix();  
        float scaleX = 600.0f/bm1.getWidth();  
        float scaleY = 600.0f/bm1.getHeight();  
        matrix.setScale(scaleX, scaleY);  
        Bitmap OldBM = Bitmap.createBitmap(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), matrix, false);  
        
        return OldBM;
	}
	
	/**
	 * Decodes a resource and stretches it to 2*bitMapwidth by 2*bitMapHeight pixels, caching it
	 * under key plus both sizes; for example, "circle_head_pic_bg" with 60 and 60 yields 120x120
	 * px under "circle_head_pic_bg_60_60". Returns null when the resource cannot be decoded.
	 */
	public static Bitmap getBitmapByResIdAndKey(int resId, String key,int bitMapHeight,int bitMapwidth){
		
		String cacheKey = key + "_"+ bitMapHeight + "_" + bitMapwidth;
		
		Bitmap cacheBitmap = getFromCache(cacheKey);
		if(cacheBitmap != null)
    		return cacheBitmap;
		
		Bitmap personHead = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), resId);
        if(personHead == null) return null;
        
        Matrix matrix = new Matrix();  
        float scaleX = bitMapwidth*2.0f/personHead.getWidth();  
        float scaleY = bitMapHeight*2.0f/personHead.getHeight();  
        matrix.setScale(scaleX, scaleY);  
        
        
        // Starts as the unscaled decode, so if both scaling attempts run out of memory the
        // original size is returned and cached instead.
        Bitmap OldHead = personHead;
        try {
        	OldHead = Bitmap.createBitmap(personHead, 0, 0, personHead.getWidth(), personHead.getHeight(), matrix, false); 
        } catch (OutOfMemoryError e) {
        	logger.info("get bitmap oom..." + cacheKey);
			System.gc();
			Thread.yield();
			
			try {
				OldHead = Bitmap.createBitmap(personHead, 0, 0, personHead.getWidth(), personHead.getHeight(), matrix, false); 
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
			
			if(OldHead != null) {
        		addBitmap(cacheKey,OldHead);
        	}
			
			return OldHead;  
		}
        
        if(cacheKey != null) {
    		addBitmap(cacheKey,OldHead);
    	}
        
		return OldHead;  
	}
	
	
	/**
	 * Scales head to 114x114 px, then draws a white disc of radius 57 minus 3 dp and, over it, a
	 * light grey rounded square inset by 2 dp whose corner radius is half its side, which makes it
	 * a circle. Drawing the head with SRC_IN keeps its pixels only where that shape is opaque,
	 * leaving the area outside transparent.
	 */
	public static Bitmap getCircleHeadPic(Bitmap head) {
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0,  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
    
		int width = head.getWidth();
	    int height = head.getHeight();
	    float sizePx;
	    int boxwidth = AndroidUtil.dip2px(GlobalData.globalContext, 3.0f);  
	    int innerwidth = AndroidUtil.dip2px(GlobalData.globalContext, 2.0f);       
	    Matrix matrix = new Matrix();  
	    float scaleX = 114f/width;  
	    float scaleY = 114f/height;  
	    
	    matrix.setScale(scaleX, scaleY);  
	    Bitmap OldHead = Bitmap.createBitmap(head, 0, 0, head.getWidth(), head.getHeight(), matrix, false);  
	    
	    width = OldHead.getWidth();
	    height = OldHead.getHeight();
	     
	    Bitmap output = Bitmap.createBitmap(width,  
	              height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	
	    Paint MyPaint = new Paint();
	    MyPaint.setAntiAlias(true);
	    MyPaint.setFilterBitmap(true);
	    MyPaint.setColor(Color.WHITE);
	    Path MyPath = new Path();
	  
	    sizePx = Math.min(width / 2f, height / 2f);
	    MyPath.addCircle(width / 2f,
	             (float) height / 2, sizePx, Path.Direction.CCW);
	    MyPath.close();
	 
	    canvas.drawCircle(width / 2f,  
	              height / 2f, Math.min(width / 2f, height / 2f)-boxwidth,  
	              MyPaint);  
	 
	    Rect oldRect =new Rect(innerwidth,innerwidth,width-innerwidth,width-innerwidth);   
	    Rect rect = oldRect;  
	    RectF rectF = new  RectF(rect);
	 
	    MyPaint.setAntiAlias( true);           
	    canvas.drawARGB( 0, 0, 0, 0);
	    MyPaint.setColor( 0xffefeff4);
	    // Integer half of the width minus the inset equals half the inset square's side; for
	    // example, at 2x density 114/2 - 4 = 53, and the square's side is 114 - 8 = 106, so the
	    // corners meet as a circle.
	    float roundPx = width / 2  - innerwidth;                
	    canvas.drawRoundRect(rectF, roundPx, roundPx, MyPaint);
	    
	    MyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // Using the same rect as source and destination copies the head pixel for pixel inside the
	    // inset square, without scaling.
	    canvas.drawBitmap(OldHead, rect, rect, MyPaint);                
	    // restoreToCount with the count saved before save() undoes the clip set below before
	    // returning.
	    int i = canvas.getSaveCount();  
	    canvas.save();  
	    canvas.setDrawFilter(setfil);  
	    canvas.clipPath(MyPath,Region.Op.REPLACE);  
	    canvas.setDrawFilter(setfil);  
	    canvas.drawColor(0);  
	    canvas.restoreToCount(i);  
	     
	    
	    return output;
	}
	
	/**
	 * Stretches any bitmap to exactly 116x116 px without filtering, ignoring its aspect ratio; the
	 * result is not cached.
	 */
	public static Bitmap getRectHeadPic(Bitmap bt) {
		
		Bitmap head = bt;
		Matrix matrix = new Matrix();  
        float scaleX = 116.0f/head.getWidth();  
        float scaleY = 116.0f/head.getHeight();  
        matrix.setScale(scaleX, scaleY);  
        Bitmap bitmap = Bitmap.createBitmap(head, 0, 0, head.getWidth(), head.getHeight(), matrix, false);  
     
        return bitmap;
	}
	
	/**
	 * Copies bt at its own size, then masks it with a near-white rounded rectangle of 10 dp corner
	 * radius; with SRC_IN only the pixels inside that shape keep alpha, so the corners become
	 * transparent.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bt){
		Bitmap head = bt;
		Matrix matrix = new Matrix();    
        Bitmap OldHead = Bitmap.createBitmap(head, 0, 0, head.getWidth(), head.getHeight(), matrix, false);   
         
        Bitmap output = Bitmap.createBitmap(OldHead.getWidth(),  
        		OldHead.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint MyPaint = new Paint(); 
        Rect oldRect =new Rect(0,0,OldHead.getWidth(),OldHead.getHeight());  
        RectF rectF = new  RectF(oldRect);
        Rect rect = oldRect;  
		float bottomdistance = 10;
		float roundPx = AndroidUtil.dip2px(GlobalData.appContext, bottomdistance);
        MyPaint.setAntiAlias( true);           
        canvas.drawARGB( 0, 0, 0, 0);
        MyPaint.setColor( 0xfff5f5f5);
        canvas.drawRoundRect(rectF, roundPx, roundPx, MyPaint);
        
        MyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(OldHead, rect, rect, MyPaint);                
        
        return output;
	}
	
	
	
	/**
	 * Places the 116 px head at 2,2 on the 120 px background, leaving 2 px of background on every
	 * side.
	 */
	public static Bitmap getRectHeadPicWithBg(Bitmap bt) {

		Bitmap roundHead = getRectHeadPic(bt);
		
		Bitmap roundHeadBg = getBitmapByResIdAndKey(R.drawable.rect_head_pic_bg,"rect_head_pic_bg",CIRCLE_IMAGE_BG_HALFWIDTH,CIRCLE_IMAGE_BG_HALFWIDTH);
		
	    return toCombinBitmap(roundHeadBg,roundHead,2,2);
	}
	
	/**
	 * Key under which getCircleHeadPicWithBg caches a person's head; passing it to removeBitmap
	 * forces the next call to rebuild it.
	 */
	public static String getCircleHeadPicKey(long id) {
    	return "circle_head_pic_with_bg_" + id;
	}
	
	/**
	 * Builds and caches a circular head on a 120 px background for a person id, drawing the 114 px
	 * circle at 1,1. Every id with no entry in PersonCache shares the "_null" key and uses
	 * getSysHead in place of a person's own picture.
	 */
	public static Bitmap getCircleHeadPicWithBg(long id) {
		Person person = PersonCache.getPersonById(id);
    	String cacheKey = "circle_head_pic_with_bg_null";
    	if(person != null) {
    		cacheKey = getCircleHeadPicKey(id);
    	}
    	
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
    	
    	Bitmap personHead = person!=null?person.getHeadPic(GlobalData.globalContext):getSysHead();
		Bitmap circleHead = getCircleHeadPic(personHead);
		Bitmap circleHeadBg = getBitmapByResIdAndKey(R.drawable.circle_head_pic_bg,"circle_head_pic_bg",CIRCLE_IMAGE_BG_HALFWIDTH,CIRCLE_IMAGE_BG_HALFWIDTH);
	    Bitmap bitmap2 = BitmapUtil.toCombinBitmap(circleHeadBg,circleHead,1,1);
	    
	    if(bitmap2 != null)
    		addBitmap(cacheKey,bitmap2);
	    
	    return bitmap2;
	}
	
	/** 
     * 两张图片合并 
     */  
    public static Bitmap toCombinBitmap(Bitmap bg, Bitmap fg,int x,int y) { 
    	// The output takes the background's size in ARGB_8888, and any part of fg reaching past it
    	// from x,y is cut off.
    	if(bg == null) return null;
        Bitmap newmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(newmap);  
        canvas.drawBitmap(bg, 0, 0, null);  
        canvas.drawBitmap(fg, x, y, null);  
        return newmap;
    }
	
    /**
	 * 获取assets目录下的图片
	 * @param path
	 * @throws IOException
	 */
	public static Bitmap decodeAssertFile(String path) throws IOException {
		// Cached by the asset path itself; the lookup runs before the empty check, and a null or
		// empty path returns null without opening anything.
		Bitmap cacheBitmap = getFromCache(path);
    	if(cacheBitmap != null) {
    		return cacheBitmap;
    	}
    	
    	if(path == null || path.equals("")){
    		return null;
    	}
		
    	// Throws IOException if the asset cannot be opened; once opened, the stream is closed in
    	// finally on every path.
    	InputStream is = GlobalData.globalContext.getAssets().open(path);
        Bitmap bitmap = null;
        
        try {
            bitmap = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + path);
			System.gc();
			Thread.yield();
			
			try {
				// The first stream is closed and a new one opened, so the retry decodes from the
				// start.
				is.close();
				is = GlobalData.globalContext.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
		} finally {
            if (is != null) {
            	is.close();
            }
        }
        
        // Only a successful decode is cached.
        if(bitmap != null) {
    		addBitmap(path,bitmap);
    	}
        
        return bitmap;
	}
	
	/**
	 * Returns the default head from assets, using the name PersonHeadPicUtil gives for "0" and
	 * falling back to "0.jpg" if that decode returns null or throws; the result is null only if
	 * the fallback fails too.
	 */
	public static Bitmap getSysHead() {
		Bitmap bitmap = null;
		try {
			bitmap = decodeAssertFile(PersonHeadPicUtil.getInstance().getPicName("0"));
			if(bitmap == null) {
				bitmap = decodeAssertFile("0.jpg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				bitmap = decodeAssertFile("0.jpg");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
        return bitmap;
	}
	
	/**
	 * 获取assets目录下的图片
	 * @param path
	 * @throws IOException
	 */
	public static Bitmap decodeAssertFile2(String path) throws IOException {
    	// Uncached variant of decodeAssertFile: each call decodes the asset again and nothing is
    	// stored.
    	InputStream is = GlobalData.globalContext.getAssets().open(path);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + path);
			System.gc();
			Thread.yield();
			
			try {
				is.close();
				is = GlobalData.globalContext.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (java.lang.OutOfMemoryError ee) {
				logger.info("get bitmap oom again");
			}
		} finally {
            if (is != null) {
            	is.close();
            }
        }
        return bitmap;
	}
	
	/**
	 * Decodes a file and caches it under the path, the modification time and either "_1" when
	 * options is null or "_width_height" otherwise, so an edited file misses the old entry. A
	 * bounds-only pass, with inJustDecodeBounds set, only fills outWidth and outHeight and is not
	 * cached.
	 */
	public static Bitmap decodeFile(String filePath,BitmapFactory.Options options,int width,int height) {
		File file = new File(filePath);
		
		String cacheKey = filePath + "," + file.lastModified() + (options==null?"_1":("_" + width + "_" + height));
		
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if(options == null || !options.inJustDecodeBounds)
				addBitmap(cacheKey,bitmap);
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + filePath);
			System.gc();
			Thread.yield();
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
				if(options == null || !options.inJustDecodeBounds)
					addBitmap(cacheKey,bitmap);
			} catch (java.lang.OutOfMemoryError ee) {
				// A second OutOfMemoryError empties the whole cache and the method returns null.
				clearMap();
				logger.info("get bitmap oom again");
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Two-pass sampled decode: a bounds pass fills outWidth and outHeight, then the larger
	 * whole-number ratio becomes inSampleSize. For example, a 3000x4000 file with width and height
	 * 960 gives ratios 4 and 3, so inSampleSize is 4 and the result is 750x1000.
	 */
	public static Bitmap converBitmap(File file,int width,int height){
		// Both width and height are part of the key.
		String cacheKey = file.getAbsolutePath() + "," + file.lastModified() + "_" + width + "_" + height;
		
    	// This key has the same shape as the one decodeFile stores under, so a repeat call is
    	// answered here.
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
	    	
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(file.getAbsolutePath(),options,width,height);
        
        
        int heightRatio = options.outHeight / width;
        int widthRatio =  options.outWidth / height;
        
        if(heightRatio <= widthRatio) {
        	heightRatio = widthRatio;
        }
        // Integer division gives 0 for a file smaller than the target, so the sample size is
        // raised to at least 1.
        options.inSampleSize = heightRatio < 1?1:heightRatio;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        
        Bitmap destBitmap = decodeFile(file.getAbsolutePath(), options,width,height);
        
		return destBitmap;
	}
	
	/**
	 * Rotates b by degrees with filtering and caches the result under path and the two sizes. Zero
	 * degrees returns b unchanged and uncached; a null b, or an OutOfMemoryError while rotating,
	 * also returns b as it came in.
	 */
	public static Bitmap rotate(String path,Bitmap b,int degrees,int width,int height){
		String cacheKey = path + ",rotate_" + width + "_" + height;
		if(degrees == 0)
			return b;
		
    	Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
    	
		if (degrees != 0) {
			if(b == null) {
				return b;
			}
			
			Matrix m = new Matrix();
			m.setRotate(degrees, ((float) b.getWidth()),((float) b.getHeight()));
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),b.getHeight(), m, true);
				addBitmap(cacheKey,b2);
				return b2;
			} catch (OutOfMemoryError e) {
				return b;
			}
		} else {
			return b;
		}
	}
	
	/**
	 * Decodes a picture sampled to fit a 200x200 dp box; for example, if dip2px gives 400 px, a
	 * 1200x1600 file gets ratios 3 and 4, inSampleSize 4, and comes out 300x400.
	 */
	public static Bitmap getPicBitmap(String path){
		int maxHeight = AndroidUtil.dip2px(GlobalData.globalContext, MAX_IMAGE_HEIGHT_DIP_200);
		int maxWidth = AndroidUtil.dip2px(GlobalData.globalContext, MAX_IMAGE_WIDTH_DIP_200);
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path,options,maxWidth,maxHeight);
        
        
        int heightRatio = options.outHeight / maxHeight;
        int widthRatio =  options.outWidth / maxWidth;
        
        if(heightRatio <= widthRatio) {
        	heightRatio = widthRatio;
        }
        options.inSampleSize = heightRatio < 1?1:heightRatio;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        
        Bitmap destBitmap = decodeFile(path, options,maxWidth,maxHeight);
        
        return destBitmap;
	}
	
	/**
	 * Reads the EXIF orientation tag; only the three plain rotations map to a degree count, and
	 * any other value, including a missing tag (-1), decodes without turning. Rotated photos are
	 * decoded against half the bounds before turning, so 960 becomes 480.
	 */
	public static Bitmap CompressAndSaveImg(File picFile,int maxWidthPx,int maxHeightPx) throws IOException {
	    ExifInterface exif = new ExifInterface(picFile.getAbsolutePath());
	    int degree=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
	    int degrees = 0;
    	if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
    		degrees = 90;
    	} else if(degree == ExifInterface.ORIENTATION_ROTATE_180){
    		degrees = 180;
    	} else if(degree == ExifInterface.ORIENTATION_ROTATE_270){
    		degrees = 270;
    	}
    	
    	if(degrees == 0){
    		return converBitmap(picFile,maxHeightPx,maxWidthPx);
    	}else{
    		Bitmap temp = converBitmap(picFile,maxHeightPx/2,maxWidthPx/2);
    		return rotate(picFile.getAbsolutePath(),temp,degrees,maxHeightPx/2,maxWidthPx/2);
    	}
	}
	
	/**
	 * Decodes within 960 px bounds and turns the result by degrees; 0 returns the decode unturned.
	 */
	public static Bitmap CompressAndRomateImg(File picFile, int degrees) throws IOException {
		Bitmap temp = converBitmap(picFile,960,960);
		return rotate(picFile.getAbsolutePath(),temp,degrees,960,960);
	}
	
	/**
	 * Decodes the whole file, then rescales it by scale with filtering and caches it under the
	 * bare path; for example, scale 0.5 on 800x600 gives 400x300. Later calls for the same path
	 * return the cached copy whatever scale they pass.
	 */
	public static Bitmap decodeFile(String filePath,float scale) {
		
		Bitmap cacheBitmap = getFromCache(filePath);
    	if(cacheBitmap != null)
    		return cacheBitmap;
		
		Bitmap btBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();  
			int sampleSize = (int) (1 / scale);  
			options.inSampleSize = sampleSize;  
			
			btBitmap = BitmapFactory.decodeFile(filePath);
	    	
	    	Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			if (btBitmap == null) {
				return null;
			} else {
				btBitmap = Bitmap.createBitmap(btBitmap, 0, 0, btBitmap.getWidth(), btBitmap.getHeight(), matrix, true);
				
				if(btBitmap != null)
	        		addBitmap(filePath,btBitmap);
		    	
	    		return btBitmap;
			}
		} catch (OutOfMemoryError e) {
			logger.info("get bitmap oom..." + filePath);
			System.gc();
			Thread.yield();
			
			try {
				btBitmap = BitmapFactory.decodeFile(filePath);
		    	
		    	Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				if (btBitmap == null) {
					return null;
				} else {
			    	btBitmap = Bitmap.createBitmap(btBitmap, 0, 0, btBitmap.getWidth(), btBitmap.getHeight(), matrix, true);
			    	
			    	if(btBitmap != null)
		        		addBitmap(filePath,btBitmap);
				}
			} catch (java.lang.OutOfMemoryError ee) {
				// After a second failure the cache is cleared and btBitmap is returned, which may
				// still hold the unscaled decode or be null.
				clearMap();
				logger.info("get bitmap oom again");
			}
			
			return btBitmap;
		}
	}
	
	/**
	 * Makes a thumbnail of file sampled toward 480x800, then applies its EXIF rotation. Both
	 * decode passes go through decodeFileNoFromCache keyed by oriPath, and the rotated copy is
	 * cached under file's path with the 60x60 suffix. EXIF read failures are printed and leave the
	 * bitmap unrotated.
	 */
	public static Bitmap converThumbnailBitmap(File file,String oriPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFileNoFromCache(oriPath,file.getAbsolutePath(),options,CIRCLE_IMAGE_BG_HALFWIDTH,CIRCLE_IMAGE_BG_HALFWIDTH);
        
        int bitmapHeightPx = 800;
        int bitmapWidthPx = 480;
        
        // For example, a 1920x3200 photo gives ratios 4 and 4, so inSampleSize is 4 and the result
        // is 480x800.
        int heightRatio = options.outHeight / bitmapHeightPx;
        int widthRatio = options.outWidth / bitmapWidthPx;
        
        if(heightRatio <= widthRatio) {
        	heightRatio = widthRatio;
        }
        options.inSampleSize = heightRatio < 1?1:heightRatio;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        
        Bitmap destBitmap = decodeFileNoFromCache(oriPath, file.getAbsolutePath(), options, CIRCLE_IMAGE_BG_HALFWIDTH,CIRCLE_IMAGE_BG_HALFWIDTH);
        
        try {
        	int degrees = 0;
		    int degree = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		
		    if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
		    	degrees = 90;
		    } else if(degree == ExifInterface.ORIENTATION_ROTATE_180) {
		    	degrees = 180;
		    } else if(degree == ExifInterface.ORIENTATION_ROTATE_270) {
		    	degrees = 270;
		    }
		    
		    if(degrees != 0) {
		    	destBitmap = rotate(file.getAbsolutePath(),destBitmap,degrees,CIRCLE_IMAGE_BG_HALFWIDTH,CIRCLE_IMAGE_BG_HALFWIDTH);
		    }
		} catch(Exception e) {
			e.printStackTrace();
		}
        return destBitmap;
	}
	
	/**
	 * Lists the customEmotion directory from DataUtil, keeps files under 5 MiB, stops once 191 are
	 * collected and sorts them by CustomFaceData's natural order. A missing path, or one that is
	 * not a directory, yields an empty list.
	 */
	public static List<CustomFaceData> getCustomFaceFromPath(){
		
		String path = DataUtil.mkOtherDirs("customEmotion");
		
		File files = new File(path);
		
		List<CustomFaceData> list = new ArrayList<CustomFaceData>();
		
		if(!files.exists()||!files.isDirectory()){
			return list;
		}else{
			File[] fileList = files.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				 if(fileList[i].length() < MAX_IMAGE_SIZE){
					 String imgPath = fileList[i].getAbsolutePath();
					 list.add(new CustomFaceData(imgPath));
				 }
				 // The check runs after each add, so the list never grows past 191.
				 if(list.size() >= 191){
					break; 
				 }
			}
		}
		
		Collections.sort(list);
		
		return list;
	}
	
	/**
	 * The lookup key is oriPath plus "_1" when options is null or the size suffix otherwise, with
	 * no modification time, so a cache hit does not depend on filePath. A bounds-only pass is not
	 * cached, and a second OutOfMemoryError clears the whole cache.
	 */
	public static Bitmap decodeFileNoFromCache(String oriPath,String filePath,BitmapFactory.Options options,int width,int height) {
		String cacheKey = oriPath + "," + (options==null?"_1":("_" + width + "_" + height));
		Bitmap cacheBitmap = getFromCache(cacheKey);
    	if(cacheBitmap != null)
    		return cacheBitmap;
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if(options == null || !options.inJustDecodeBounds)
				addBitmap(oriPath,bitmap);
		} catch (OutOfMemoryError e) {
			System.gc();
			Thread.yield();
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
				if(options == null || !options.inJustDecodeBounds)
					addBitmap(oriPath,bitmap);
			} catch (java.lang.OutOfMemoryError ee) {
				clearMap();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Returns null when the key was never stored or its bitmap has been cleared.
	 */
	public static Bitmap getFromCache(String key) {
		Bitmap bitmap = null;
		ImageSoftReference btsr = cacheMap.get(key);
		if(btsr != null) {
			bitmap = btsr.get();
		}
		
		return bitmap;
	}

	/**
	 * Purges the entries whose references were queued before storing; a put for an existing key
	 * replaces the old wrapper.
	 */
	public static void addBitmap(String key, Bitmap bitmap) {
		ImageSoftReference btsr = new ImageSoftReference(key, bitmap, queue);
		
		cleanCache();
		
		cacheMap.put(key, btsr);
	}
	
	public static void removeBitmap(String key) {
		cacheMap.remove(key);
	}
	
	public static void clearMap() {
		cacheMap.clear();
	}
	
	/**
	 * Runs until the queue is empty; each polled wrapper carries its key, which names the map
	 * entry to drop.
	 */
	private static void cleanCache() {
		ImageSoftReference btsr = null;
		while ((btsr = (ImageSoftReference)queue.poll()) != null) {
			cacheMap.remove(btsr.key);
		}
	}
}
