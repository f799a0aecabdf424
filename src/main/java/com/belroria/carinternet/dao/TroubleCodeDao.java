/*
 * Stores diagnostic trouble codes in bulk and looks up their texts by a comma-separated list of
 * codes, both through the shared database handle on Deeper. For a lookup, the list is split into
 * pieces, and each piece is trimmed and stripped of matching quotes. Each piece is then bound as
 * its own query argument, with one placeholder per piece in the IN clause.
 */
package com.belroria.carinternet.dao;

import android.database.Cursor;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.TroubleCode;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class TroubleCodeDao extends AbstractDao {

	private static final String TAG = "TroubleCodeDao";
	
	/**
	 * Inserts all codes in one transaction. The version code is stored only once the transaction
	 * is marked successful, so codes rolled back after a failed insert are loaded again on the
	 * next start. A null or empty list returns early and leaves the stored version unchanged.
	 */
	public static void addTroubleCode(List<TroubleCode> codes, int versioncode){
		if(codes == null || codes.size() <= 0){
			return;
		}
		Deeper.database.beginTransaction();
		try {
			for(TroubleCode code : codes){
				insert(code);
			}
			Deeper.database.setTransactionSuccessful();
			Deeper.editor.putInt("versioncode", versioncode).commit();
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		} finally {
			Deeper.database.endTransaction();
			MyLog.d(TAG, "插入故障码完毕--------");
		}
	}
	
	/**
	 * Returns null when the input is null or empty, or when the query throws before the list is
	 * built. Otherwise it returns a list of the matching rows, which may be empty. Example:
	 * "P0101, 'P0300'" gives the args P0101 and P0300 and the clause in(?,?).
	 */
	public static List<TroubleCode> findTroubleList(String codearray){
		Cursor cursor = null;
		List<TroubleCode> troubleCodes = null;
		if(codearray != null && codearray.length() > 0){
			String[] parts = codearray.toString().split(",");
			String[] args = new String[parts.length];
			StringBuilder holders = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				args[i] = unquote(parts[i].trim());
				if (i > 0) {
					holders.append(",");
				}
				holders.append("?");
			}
			String sql = "select * from t_trouble_code where code in(" + holders.toString() + ")";
			try {
				cursor = Deeper.database.rawQuery(sql, args);
				if (null != cursor) {
					// The row count from the cursor sets the list's initial capacity.
					troubleCodes = new ArrayList<TroubleCode>(cursor.getCount());
					while (cursor.moveToNext()) {
						TroubleCode troubleCode = new TroubleCode();
						troubleCode.code = cursor.getString(cursor.getColumnIndex("code"));
						troubleCode.text = cursor.getString(cursor.getColumnIndex("text"));
						troubleCodes.add(troubleCode);
					}
				}
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return troubleCodes;
	}

	/**
	 * Strips one pair of matching single or double quotes and turns each doubled inner quote back
	 * into one, as SQL literals write them: 'a''b' becomes a'b. Values shorter than two
	 * characters, or whose two ends differ, come back unchanged.
	 */
	private static String unquote(String value) {
		if (value.length() >= 2) {
			char q = value.charAt(0);
			if ((q == '\'' || q == '"') && value.charAt(value.length() - 1) == q) {
				String quote = String.valueOf(q);
				return value.substring(1, value.length() - 1).replace(quote + quote, quote);
			}
		}
		return value;
	}
}
