/*
 * Picks nine start offsets spread over a range by halving it three levels deep. When a count is
 * odd, the first half takes the extra element. The nested halves are then read off in order from
 * left to right.
 */
package com.belroria.square.util;

public class GetEvenNumber {
	
	// Splits [startIndex, startIndex + count) into halves repeatedly and returns nine spread-out start indexes
	public static int[] getIndex(int startIndex, int count){
		int s11 = startIndex;
		int c11 = (count%2 == 1?count/2+1:count/2);
		
		int s12 = startIndex + c11;
		int c12 = count - c11;
		
		int s21 = s11;
		int c21 = (c11%2 == 1?c11/2+1:c11/2);
		
		int s22 = s21 + c21;
		int c22 = c11 - c21;
		
		int s23 = s12;
		int c23=(c12%2 == 1?c12/2+1:c12/2); 
		
		int s24 = s23 + c23;
		int c24 = c12 - c23;
		
		int s31 = s21;
		int c31=(c21%2 == 1?c21/2+1:c21/2);
		
		int s32 = s31 + c31;
		
		int s33 = s22;
		int c33=(c22%2 == 1?c22/2+1:c22/2); 
		int s34 = s33 + c33;
		
		int s35 = s23;
		int c35=(c23%2 == 1?c23/2+1:c23/2); 
		
		int s36 = s35 + c35;
		
		int s37 = s24;
		int c37=(c24%2 == 1?c24/2+1:c24/2);
		int s38 = s37 + c37;
		
		
		int s41 = s31;
		int s42 = s41 + (c31%2 == 1?c31/2+1:c31/2);
		// Trace for (0, 9): the result is 0 through 8. For (0, 20) it is {0,2,3,5,8,10,13,15,18}.
		// For (0, 8), offset 1 appears twice.
		int[] indexs = {s41, s42, s32, s33, s34, s35, s36, s37, s38};
		return indexs;
	}
}
