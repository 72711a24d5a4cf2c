package com.ixvitro.bossmailQNew.model.team;

/**
 * 公司团队对象
 *
 */
public class BQTeam extends AbsTeam{

}
