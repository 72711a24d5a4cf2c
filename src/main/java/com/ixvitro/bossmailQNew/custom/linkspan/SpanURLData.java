package com.ixvitro.bossmailQNew.custom.linkspan;

/**
 * 正文处理过后，url的保存
 */
public class SpanURLData
{
	// url 开始位置
	public int startPos;
	// url 结束位置
	public int endPos;
	// url 正文显示内容
	public String urlStr;

	public SpanURLData(int startPos, int endPos, String urlStr)
	{
		this.startPos = startPos;
		this.endPos = endPos;
		this.urlStr = urlStr;
	}

	/**
	 * 判断某个位置是否属于当前url的范围内
	 * 
	 * @param pos 点击区域在span中的偏移量
	 * @return 如果该偏移量在该url范围内,返回true
	 */
	public boolean insideUrlPos(int pos)
	{
		// Both ends are inclusive, so with startPos 5 and endPos 9 positions 5 through 9 all
		// match.
		return (pos >= startPos && pos <= endPos);
	}

	@Override
	public String toString()
	{
		return "SpanURLData [startPos=" + startPos + ", endPos=" + endPos + ", urlStr=" + urlStr + "]";
	}

}
