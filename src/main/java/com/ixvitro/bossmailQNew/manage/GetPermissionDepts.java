/*
 * Fetches the ids of departments the user may see, sending the stored permission time and saving
 * the reply's time at the end. A reply holding the single id 0 means everything is visible: the
 * ids become the current domain's head departments and showAllDept is set. Otherwise showAllDept
 * is cleared. All departments are then hidden in the cache, the id list is written to
 * DepartmentDB, and each listed department is shown together with its parents and sub-departments.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DepartmentDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 获取有权限查看的部门列表
 * 
 */
public class GetPermissionDepts {

	private SystemSetting setting = SystemSetting.getInstance();
	private Logger logger = Logger.getLogger("");

	public void sendRequest() throws IOException {
		SMessageAck im = new SMessageAck(setting.getPermissionDeptsTime(), CommandConstant.CMDG_CONTACT_PRIV_SELECT);
		ZzyUtil.printMessage("request time:"+setting.getPermissionDeptsTime());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);
	}

	public void execute(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long time = dp.parseLong();
		// Counts 4-byte ids after the time, so mDataLen 12 gives 2 ids.
		long length = (smp.mDataLen / 4) - 1;//减去time的长度
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < length; i++) {
			long idTemp = dp.parseLong();
			ids.add(idTemp);
		}
		logger.info("GetPermissionDepts:"+ids);
		// The single id 0 is a marker, not a department, so it is replaced by the head department
		// ids.
		if (length == 1 && ids.get(0) == 0) {
			ids.clear();
			SystemSetting.getInstance().setShowAllDept(true);
			List<Department> departs = DepartmentCache.getAllHeadDepts(GlobalData.currentAccount.getDomain());
			for (Department department : departs) {
				ids.add(department.deptId);
			}
		}else{
			SystemSetting.getInstance().setShowAllDept(false);
		}
		//--重新设置可见性
		//1.所有部门可见性设为false
		DepartmentCache.setDepartmentInVisible();
		//更新可见性
		new DepartmentDB().setDepartmentVisible(ids);
		//2认为有权限的部门ids 可见，并把他们的子部门可见
		for (Long id : ids) {
			// Hiding every department before re-showing the listed ones ensures departments
			// dropped from the permission list end up invisible.
			Department dept = DepartmentCache.getDeptById(id);
			if (dept != null) {
				dept.isSafeDept = true;
				dept.isSelfShow = true;
				dept.setParentVisible();//set父节点也可见
				dept.setSubDeptVisible();
			}
		}
		// Rebuilt only after visibility is final, then the time is saved last.
		DepartmentCache.initDeptPerson();
		setting.setPermissionDeptsTime(time);

	}

}
