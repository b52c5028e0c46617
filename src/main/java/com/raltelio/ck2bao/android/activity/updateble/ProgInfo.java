/*
 * Holds progress counters for a block-wise transfer; reset zeroes them and sets nBlocks to hdr.len
 * divided by the integer quotient nSingleByte/nProgBar.
 */
package com.raltelio.ck2bao.android.activity.updateble;

public class ProgInfo {
	int					iBytes;
	short				iBlocks;
	short				nBlocks;
	int					iTimeElapsed;

	public ProgInfo() {
		iBytes = iTimeElapsed = 0;
		iBlocks = 0;
		nBlocks = 0;
	}

	void reset(ImgHdr hdr, int nSingleByte, int nProgBar) {
		iBytes = iTimeElapsed = 0;
		iBlocks = 0;
		nBlocks = (short) (hdr.len / (nSingleByte/nProgBar));
	}
}
