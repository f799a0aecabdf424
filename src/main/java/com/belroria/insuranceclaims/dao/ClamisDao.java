/*
 * Static data access for claim rows. addClaimsDao stamps the dates before inserting, the lookups
 * filter by plate or userid through the inherited AbstractDao helpers, and deleteAll empties the
 * whole claims table with raw SQL. Two static fields hold one claim and one claim list that
 * callers set and read back; nothing in this class fills them from the database.
 */
package com.belroria.insuranceclaims.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

import java.util.List;

public class ClamisDao extends AbstractDao {
	
	/**
	 * Process-wide holders shared by every caller; each setter replaces the stored reference.
	 */
	private static ClaimsEntity claimsEntity;
	private static List<ClaimsEntity> claimsEntityList;
	
	public static void setClaimsEntityList(List<ClaimsEntity> claimsEntityList) {
		ClamisDao.claimsEntityList = claimsEntityList;
	}

	public static List<ClaimsEntity> getClaimsEntityList() {
		return claimsEntityList;
	}

	public static void setClaimsEntity(ClaimsEntity claimsEntity) {
		ClamisDao.claimsEntity = claimsEntity;
	}
	public static ClaimsEntity getClaimsEntity() {
		return claimsEntity;
	}
	
	public static long addClaimsDao(ClaimsEntity claimsEntity){
		// Both dates get the same millisecond value, so a freshly inserted row has equal create
		// and update times.
		claimsEntity.createDate = DateUtil.getTimeMillis();
		claimsEntity.updateDate = claimsEntity.createDate;
		return insert(claimsEntity);
	}
	
	
	public static ClaimsEntity getClaims(String plate) {
		return getObject(ClaimsEntity.class,"plate = ?",new String[]{plate});
	}
	
	/**
	 * 获取理赔单的数量
	 */
	public static int getSize(String userid){
		// Counts by loading every matching row and taking the list size.
		List<ClaimsEntity> list = getAll(ClaimsEntity.class, false, "userid = ?", new String[]{userid}, null, null, null, null);
		return list.size();
	}
	public static List<ClaimsEntity> getCliaimsList(String userid){
		return getAll(ClaimsEntity.class,false,"userid = ?",new String[]{userid},null,null,null,null);
	}

	public static void deleteAll(){
		// Removes every row of the claims table, whatever its userid.
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(ClaimsEntity.class));
	}
}
