/*
 * Sorts feed comments newest first by comparing updateTime, using one lazily created shared
 * comparator instance.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import com.ixvitro.bossmailQNew.data.entity.FeedComment;

import java.util.Comparator;

public class FeedCommentComparator implements Comparator<FeedComment> {
	
	private static FeedCommentComparator innerObj = null;
 
	public static FeedCommentComparator getInstance(){
		if(innerObj == null){
			innerObj = new FeedCommentComparator();
		}
		return innerObj;
	}
	
	private FeedCommentComparator(){
		
	}
	
	@Override
	public int compare(FeedComment lhs, FeedComment rhs) {
		// Descending order: if lhs.updateTime is 200 and rhs.updateTime is 100, this returns -1,
		// so lhs sorts first; equal times return 0.
		return lhs.updateTime>rhs.updateTime?-1:(lhs.updateTime<rhs.updateTime?1:0);
	}

}
