package com.ixvitro.bossmailQNew.model.team;

/**
 * 团队的抽象对象
 */
public abstract class AbsTeam {
	
	//内置团队 id
	public static final int ID_BQTEAM = 0;
	
	//团队id
	public long teamId;
	
}
