/*
 * Groups static test entry points for the action DAO classes; all three methods have empty bodies.
 */
package com.belroria.zijiayou._test;

public class TestDao {
	private static final String TAG = TestDao.class.getSimpleName();
	
	public static void test_CreateActionDao() {
		
	}
	
	public static void test_CollectActionDao() {
		
	}
	
	public static void test_ActionPhotoDao() {
		
	}
}
