/*
 * Computes the 2-D forward DCT of an 8×8 block as eight row transforms followed by eight column
 * transforms. Each one uses sums and differences of the mirrored pairs 0-7, 1-6, 2-5 and 3-4.
 */
package com.welderia.android.base.util.dct;

public class FDCT implements DCT{
	
	static public double[][] fDctTransform( double[][] ablk){
		        
		// Only the top-left 8×8 of ablk is read and copied, so the caller's array is never
		// changed. A smaller array throws ArrayIndexOutOfBoundsException.
		double[][] blk = new double[8][8];
		
		for(int i=0;i<8;i++){
			for(int j=0;j<8;j++){
				blk[i][j]=ablk[i][j];
			}
		}

		double s07,s16,s25,s34;
		double d07,d16,d25,d34; 

		double s0734, s1625;
		double d0734, d1625;

		int i,j;

		/* Horizontal pass */
		for (i=0; i<=7; i++) {
			s07 = (blk[i][0] + blk[i][7]); 
			s16 = (blk[i][1] + blk[i][6]); 
			s25 = (blk[i][2] + blk[i][5]); 
			s34 = (blk[i][3] + blk[i][4]);   
			                       
			s0734 = s07 + s34;     
			s1625 = s16 + s25;     
			d07 = (blk[i][0] - blk[i][7]); 
			d16 = (blk[i][1] - blk[i][6]); 
			d25 = (blk[i][2] - blk[i][5]); 
			d34 = (blk[i][3] - blk[i][4]);         
			d0734 = s07 - s34;     
			d1625 = s16 - s25;     

			// The 0.5 factor, with C4 on terms 0 and 4, gives orthonormal scaling: 0.5·C4 is
			// √(1/8) and 0.5 is √(2/8).
			blk[i][0] = 0.5 * (C4 * (s0734 + s1625));
			blk[i][1] = 0.5 * (C1 * d07 + C3 * d16 + C5 * d25 + C7 * d34);
			blk[i][2] = 0.5 * (C2 * d0734 + C6 * d1625);
			blk[i][3] = 0.5 * (C3 * d07 - C7 * d16 - C1 * d25 - C5 * d34);
			blk[i][4] = 0.5 * (C4 * (s0734 - s1625)); 
			blk[i][5] = 0.5 * (C5 * d07 - C1 * d16 + C7 * d25 + C3 * d34); 
			blk[i][6] = 0.5 * (C6 * d0734 - C2 * d1625);    
			blk[i][7] = 0.5 * (C7 * d07 - C5 * d16 + C3 * d25 - C1 * d34);
		} 

		/* Vertical pass */
		for (j=0; j<=7; j++) {
			// Columns read the row results written above, so the row pass must finish first. A
			// block of all 1s becomes rows of [2.828, 0, …], then a single DC value of 8 with
			// every other coefficient 0.
			s07 = (blk[0][j] + blk[7][j]);
			s16 = (blk[1][j] + blk[6][j]);
			s25 = (blk[2][j] + blk[5][j]);
			s34 = (blk[3][j] + blk[4][j]);

			s0734 = s07 + s34;
			s1625 = s16 + s25;
			d07 = (blk[0][j] - blk[7][j]);
			d16 = (blk[1][j] - blk[6][j]);
			d25 = (blk[2][j] - blk[5][j]);
			d34 = (blk[3][j] - blk[4][j]);

			d0734 = s07 - s34;
			d1625 = s16 - s25;

			blk[0][j] = (0.5 * (C4 * (s0734 + s1625)));

			blk[1][j] = (0.5 * (C1 * d07 + C3 * d16 + C5 * d25 + C7 * d34));

			blk[2][j] = (0.5 * (C2 * d0734 + C6 * d1625 ));

			blk[3][j] = (0.5 * (C3 * d07 - C7 * d16 - C1 * d25 - C5 * d34));

			blk[4][j] = (0.5 * (C4 * (s0734 - s1625)));

			blk[5][j] = (0.5 * (C5 * d07 - C1 * d16 + C7 * d25 + C3 * d34));

			blk[6][j] = (0.5 * (C6 * d0734 - C2 * d1625 ));

			blk[7][j] = (0.5 * (C7 * d07 - C5 * d16 + C3 * d25 - C1 * d34));          
		}
	return blk;
	}
}
