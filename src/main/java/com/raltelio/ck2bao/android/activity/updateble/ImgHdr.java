package com.raltelio.ck2bao.android.activity.updateble;

/**
 * Header at the start of an OAD image, little endian: crc0 (bytes 0-1), crc1 (2-3), ver (4-5),
 * len in 4-byte flash words (6-7), uid (8-11).
 */
public class ImgHdr {
	public int crc0;
	public int ver;
	public int len;
	public byte[] uid = new byte[4];

	public ImgHdr(byte[] fileBuffer, int length) {
		crc0 = (fileBuffer[0] & 0xFF) | ((fileBuffer[1] & 0xFF) << 8);
		ver = (fileBuffer[4] & 0xFF) | ((fileBuffer[5] & 0xFF) << 8);
		len = (fileBuffer[6] & 0xFF) | ((fileBuffer[7] & 0xFF) << 8);
		System.arraycopy(fileBuffer, 8, uid, 0, 4);
	}

	/**
	 * The image identify request: ver, len (both little endian) and uid, 8 bytes.
	 */
	public byte[] getRequest() {
		byte[] request = new byte[8];
		request[0] = Conversion.loUint16((short) ver);
		request[1] = Conversion.hiUint16((short) ver);
		request[2] = Conversion.loUint16((short) len);
		request[3] = Conversion.hiUint16((short) len);
		System.arraycopy(uid, 0, request, 4, 4);
		return request;
	}
}
