/*
 * Holds three parallel static tables, static drawable IDs, GIF drawable IDs and text codes such as
 * "[/:1]", laid out as 5 pages of 18 cells (6 columns by 3 rows). The same index in each table
 * names the same face. Page methods copy 18-entry slices for the grid. The single-face method
 * builds a spannable from a page and position. The text methods find codes in a message with a
 * regex, locate each code's index by linear search and attach a bitmap span for the face at that
 * index. A lazily created instance holds the page count, and custom-face paging is a separate
 * static helper.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacesConverter
{
	public static final int MAX_CUSTOM_FACE_NUM = 191;//最多自定义表情数量
	public static final int ONE_LINE_COUNT = 6; //一行六列
	public static final int ONE_PAGE_LINE_COUNT = 3;//一页三行
	public static final int CUSTOM_ONE_PAGE_LINE_COUNT = 2;//一页两行
	public static final int SYS_FACE_PER_PAGE_NUM = 6;
	public static final int CUSTOM_FACE_PER_PAGE_NUM = 4;
	/**
	 * Matches "[/:" followed by one or more uppercase letters or digits and a closing bracket,
	 * such as "[/:SHUAI]". The "null" placeholders never match, so lookups can never land on an
	 * empty slot.
	 */
	public static String splitFaceStr = "\\[\\/\\:[A-Z0-9]+\\]";
	/**
	 * 5 is the length of a single-character code such as "[/:1]".
	 */
	public static int LENG_OF_FACESSTR = 5;
	public static final int MAX_FACE_PAGE_NUM = 24;
	

	//表情图片的res ID数组，每页18个，每页最后一格为0
	private static int[] faces = {
			
			R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4,
			R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8,
			R.drawable.a9, R.drawable.a0, R.drawable.aa, R.drawable.ab,
			R.drawable.ac, R.drawable.ad, R.drawable.ae, R.drawable.af,
			R.drawable.ag, 0,
			
			R.drawable.ah, R.drawable.ai, R.drawable.aj, R.drawable.ak,
			R.drawable.al, R.drawable.am, R.drawable.an, R.drawable.ao,
			R.drawable.ap, R.drawable.aq, R.drawable.ar, R.drawable.as, 
			R.drawable.at, R.drawable.au, R.drawable.av, R.drawable.aw, 
			R.drawable.ax, 0,
			
			R.drawable.ay, R.drawable.az, R.drawable.ashuai, R.drawable.abbh,
			R.drawable.acm, R.drawable.aws, R.drawable.adj, R.drawable.adg,
			R.drawable.asx, R.drawable.ameng, R.drawable.aby, R.drawable.akge, 
			R.drawable.arw, R.drawable.abs, R.drawable.aym, R.drawable.acd, 
			R.drawable.alh, 0,
			
			R.drawable.ahl, R.drawable.attmm, R.drawable.aluguo, R.drawable.atx,
			R.drawable.albx, R.drawable.ald, R.drawable.anw, R.drawable.awn,
			R.drawable.ajm, R.drawable.adcyj, R.drawable.abn, R.drawable.aorz, 
			R.drawable.ajj, R.drawable.aqs, R.drawable.ajian, R.drawable.abk, 
			R.drawable.awl, 0,
			
			R.drawable.awgqz, R.drawable.ajd, R.drawable.azan, R.drawable.ajx,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0
	};

	//全部需要转GIF的ResId列表
	private static int[] FaceGifIds = {
			R.drawable.ga1, R.drawable.ga2, R.drawable.ga3, R.drawable.ga4,
			R.drawable.ga5, R.drawable.ga6, R.drawable.ga7, R.drawable.ga8,
			R.drawable.ga9, R.drawable.ga0, R.drawable.gaa, R.drawable.gab,
			R.drawable.gac, R.drawable.gad, R.drawable.gae, R.drawable.gaf,
			R.drawable.gag, 0,

			R.drawable.gah, R.drawable.gai, R.drawable.gaj, R.drawable.gak,
			R.drawable.gal, R.drawable.gam, R.drawable.gan, R.drawable.gao,
			R.drawable.gap, R.drawable.gaq, R.drawable.gar, R.drawable.gas,
			R.drawable.gat, R.drawable.gau, R.drawable.gav, R.drawable.gaw,
			R.drawable.gax, 0,

			R.drawable.gay, R.drawable.gaz, R.drawable.gashuai, R.drawable.gabbh,
			R.drawable.gacm, R.drawable.gaws, R.drawable.gadj, R.drawable.gadg,
			R.drawable.gasx, R.drawable.gameng, R.drawable.gaby, R.drawable.gakge,
			R.drawable.garw, R.drawable.gabs, R.drawable.gaym, R.drawable.gacd,
			R.drawable.galh, 0,

			R.drawable.gahl, R.drawable.gattmm, R.drawable.galuguo, R.drawable.gatx,
			R.drawable.galbx, R.drawable.gald, R.drawable.ganw, R.drawable.gawn,
			R.drawable.gajm, R.drawable.gadcyj, R.drawable.gabn, R.drawable.gaorz,
			R.drawable.gajj, R.drawable.gaqs, R.drawable.gajian, R.drawable.gabk,
			R.drawable.gawl, 0,

			R.drawable.gawgqz, R.drawable.gajd, R.drawable.gazan, R.drawable.gajx,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0
	};
	
	/**
	 * The "null" entries are ordinary strings that mark empty slots, not null references, so
	 * equals comparisons against them do not fail.
	 */
	private static String[] facesStr = {
			"[/:1]", "[/:2]", "[/:3]", "[/:4]",
			"[/:5]", "[/:6]", "[/:7]", "[/:8]",
			"[/:9]", "[/:0]", "[/:A]", "[/:B]", 
			"[/:C]", "[/:D]", "[/:E]", "[/:F]",
			"[/:G]", "null",
			   
			"[/:H]", "[/:I]", "[/:J]", "[/:K]",
			"[/:L]", "[/:M]", "[/:N]", "[/:O]",
			"[/:P]", "[/:Q]", "[/:R]", "[/:S]",
			"[/:T]", "[/:U]", "[/:V]", "[/:W]",
			"[/:X]", "null",
			
			"[/:Y]", "[/:Z]", "[/:SHUAI]", "[/:BBH]",
			"[/:CM]", "[/:WS]", "[/:DJ]", "[/:DG]",
			"[/:SX]", "[/:MENG]", "[/:BY]", "[/:KGE]",
			"[/:RW]", "[/:BS]", "[/:YM]", "[/:CD]",
			"[/:LH]", "null",
			
			"[/:HL]", "[/:TTMM]", "[/:LUGUO]", "[/:TX]",
			"[/:LBX]", "[/:LD]", "[/:NW]", "[/:WN]",
			"[/:JM]", "[/:DCYJ]", "[/:BN]", "[/:ORZ]",
			"[/:JJ]", "[/:QS]", "[/:JIAN]", "[/:BK]",
			"[/:WL]", "null",
			
			"[/:WGQZ]", "[/:JD]", "[/:ZAN]", "[/:JX]", 
			"null", "null", "null", "null", "null", "null", 
			"null", "null", "null", "null", "null", "null", 
			"null", "null"
	};
	
	/**
	 * Returns the static array itself, so a caller that writes into it changes the table for every
	 * user.
	 */
	public static String[] getFaceNames()
	{
		return facesStr;
	}
	/**
	 * Also returns the shared static array, not a copy.
	 */
	public static int[] getFaceGifIds()
	{
		return FaceGifIds;
	}
	private static FacesConverter converter = null;

	public static FacesConverter getInstance()
	{
		// The instance is created on the first call and reused afterwards.
		if (converter == null)
		{
			converter = new FacesConverter();
		}
		return converter;
	}

	private int pageCount;

	private FacesConverter()
	{
		// 90 table entries divided by 18 cells per page gives 5 pages. A trailing partial page
		// would be dropped by the integer division.
		pageCount = faces.length / (ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT);
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public int[] getFacesByPage(int page)
	{
		// A new array is filled on each call. For example, page 2 copies faces[36] to faces[53]. A
		// page of 5 or more runs past the table, and arraycopy throws.
		int[] tMem = new int[18];
		System.arraycopy(faces, page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, tMem, 0,
			ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT);
		return tMem;
	}
	
	public int[] getGifFacesByPage(int page)
	{
		int[] tMem = new int[18];
		System.arraycopy(FaceGifIds, page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, tMem, 0,
			ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT);
		return tMem;
	}
	
	//首页取7个，之后每页取8个
	public static List<CustomFaceData> getCustomFacesByPage(int page, List<CustomFaceData> faces)
	{
		List<CustomFaceData> lstFaces = null;
		// Page 0 returns the caller's own list when it has fewer than 7 items. Otherwise the
		// result is a subList view backed by that list.
		if (page == 0)
		{
			if (faces.size() < 7)
			{
				lstFaces = faces;
			}
			else
			{
				lstFaces = faces.subList(0, 7);
			}
		}
		else
		{
			int size = faces.size();
			// Page n covers indices 8n-1 to 8n+6. Page 1 of 20 items gives subList(7, 15). Page 1
			// of 10 items gives subList(7, 10). If fewer than 8n-1 items exist, subList throws.
			if (size < page * 8 + 7)
			{
				lstFaces = faces.subList(page * 8 - 1, faces.size());
			}
			else
			{
				lstFaces = faces.subList(page * 8 - 1, page * 8 + 7);
			}
		}
		return lstFaces;
	}

	private int getFaceResByPos(int page, int position)
	{
		// The flat index is page*18+position, so page 1 position 2 reads faces[20]. It uses the
		// same offset as getFaceStr, which keeps image and code paired.
		return faces[page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + position];
	}

	public String getFaceStr(int page, int position)
	{
		return facesStr[page * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + position];
	}

	private ImageSpan getImageSpanByFaceStr(String str, Context context, int widthSize)
	{
		// Linear search over all 90 codes. The found index is reused in the faces table, which
		// depends on the two tables staying parallel.
		int i = 0;
		while (i < facesStr.length)
		{
			if (str.equals(facesStr[i]))
			{
				break;
			}
			i++;
		}
		if (i < facesStr.length)
		{
			// The bitmap is decoded with the caller's context and widthSize, but the span is built
			// on the global context.
			Bitmap bitmap = BitmapUtil.decodeResource(faces[i], context, widthSize);
			return new ImageSpan(GlobalData.globalContext, bitmap);
		}
		// Returns null for a code that is not in the table, and callers must check for it.
		return null;
	}

	private ImageSpan getImageSpanByFaceStr(String str, Context context)
	{
		int i = 0;
		while (i < facesStr.length)
		{
			if (str.equals(facesStr[i]))
			{
				break;
			}
			i++;
		}
		if (i < facesStr.length)
		{
			// Same lookup as the three-argument overload, but decoded through BitmapUtil with a
			// 0.5f argument instead of a width.
			Bitmap bitmap = BitmapUtil.decodeResource(faces[i],0.5f, context);
			return new ImageSpan(GlobalData.globalContext, bitmap);
		}
		return null;
	}
	
	private ImageSpan getConver_ImageSpanByFaceStr(String str, Context context)
	{
		int i = 0;
		while (i < facesStr.length)
		{
			if (str.equals(facesStr[i]))
			{
				break;
			}
			i++;
		}
		if (i < facesStr.length)
		{
			// The body matches the two-argument getImageSpanByFaceStr: same search and same 0.5f
			// decode.
			Bitmap bitmap = BitmapUtil.decodeResource(faces[i],0.5f, context);
			return new ImageSpan(GlobalData.globalContext, bitmap);
		}
		return null;
	}
	
	

	public SpannableString getFaceSpannableString(int page, int position)
	{
		int resId = getFaceResByPos(page, position);
		// The span is built straight from the resource ID with no scaling. For cell 17 the ID
		// would be 0 and the text "null", which FaceViewHolder avoids by never calling this for
		// that cell.
		ImageSpan imageSpan = new ImageSpan(GlobalData.globalContext, resId);

		SpannableString spanStr = new SpannableString(getFaceStr(page,
			position));
		// The span covers the whole code, so the text keeps the code while it is drawn as an
		// image. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
		spanStr.setSpan(imageSpan, 0, spanStr.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	public SpannableString getFacesSpannableString(String ctx, Context context, int widthSize)
	{
		Pattern p = Pattern.compile(splitFaceStr);
		Matcher m = p.matcher(ctx);
		SpannableString spannableString = new SpannableString(ctx);
		// For example, in "hi[/:A]" the match covers 2 to 7, the code is found at index 10, and
		// faces[10] is drawn over it.
		while (m.find())
		{
			ImageSpan imageSpan = getImageSpanByFaceStr(m.group(0), context, widthSize);
			int start = m.start(), end = m.end();
			if (imageSpan != null)
			{
				spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				// A code that fits the pattern but is not in the table, such as "[/:XYZ]", stays
				// plain text and is only logged.
				ZzyUtil.printMessage("没找到表情：" + m.group(0));
			}
		}
		return spannableString;
	}
	
	
	public SpannableString getFacesSpannableString(String ctx, Context context)
	{
		Pattern p = Pattern.compile(splitFaceStr);
		Matcher m = p.matcher(ctx);
		SpannableString spannableString = new SpannableString(ctx);
		while (m.find())
		{
			ImageSpan imageSpan = getImageSpanByFaceStr(m.group(0), context);
			int start = m.start(), end = m.end();
			if (imageSpan != null)
			{
				spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				ZzyUtil.printMessage("没找到表情：" + m.group(0));
			}
		}
		return spannableString;
	}
	
	/**
	 * Same scan as the two-argument getFacesSpannableString, using the
	 * getConver_ImageSpanByFaceStr lookup.
	 */
	public SpannableString getConver_FacesSpannableString(String ctx, Context context)
	{
		Pattern p = Pattern.compile(splitFaceStr);
		Matcher m = p.matcher(ctx);
		SpannableString spannableString = new SpannableString(ctx);
		while (m.find())
		{
			ImageSpan imageSpan = getConver_ImageSpanByFaceStr(m.group(0), context);
			int start = m.start(), end = m.end();
			if (imageSpan != null)
			{
				spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				ZzyUtil.printMessage("没找到表情：" + m.group(0));
			}
		}
		return spannableString;
	}

	public String getNotifyString(String ctx)
	{
		// Null input gives an empty string instead of throwing.
		if (ctx == null)
		{
			return "";
		}
		// Every face code becomes the literal text "[表情]", so "ok[/:ZAN]" becomes "ok[表情]". The
		// replacement has no $ or backslash, so replaceAll inserts it as it stands.
		return ctx.replaceAll(splitFaceStr, "[表情]");
	}
}
