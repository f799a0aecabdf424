/*
 * Holds debug switches: a fixed debug flag and a table that maps protocol name fragments to a
 * test-data flag.
 */
package com.belroria.zijiayou;

public class DebugTestConfig {

	// 是否开启测试模式
	public static final boolean debugEnable = false;
	
	// 协议测试项目配置
	private static final String[][] procotolConfigTable = {
		{"zjy_op",     "1"},
		{"zjy_upfile", "1"},
		{"zjy_pic",    "1"},
		{"zjy_list",   "1"},
		{"zjy_mylist", "1"},
		{"zjy_collect", "1"},
		{"zjy_index",  "1"},
		{"zjy_query",  "1"},
		{"zjy_rt",     "1"},
		{"zjy_event",  "1"},
		{"zjy_gps",    "1"},
		{"zjy_gps",    "1"},
		{"_MAX_",       "0"},
	};
	
	// 是否是自驾游协议
	public static boolean isZJYProtocol(String protocol) {
		return false;
	}
	
	// 是否使用测试数据
	public static boolean isUseTestData(String protocol) {
		// The first entry whose name occurs in protocol decides, and only "0" yields true. For
		// example "zjy_list" hits "1" and returns false; no match also returns false.
		for(String[] item:procotolConfigTable) {
			if(protocol.contains(item[0])) {
				if(item[1].equals("0")) return true;
				else return false;
			}
		}
		return false;
	}
}
